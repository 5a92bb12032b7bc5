/*
 * Drives one Android TextToSpeech engine kept in static fields and shared by every method. initTTS
 * creates and configures it; speak hands the text to speak_, which splits it into spoken pieces,
 * pause markers and line markers and queues each under its list index as utterance id. The
 * progress listener forwards each event, and only the final token's completion ends a pass: loop
 * mode replays the text after one second, otherwise the listener hears onSpeakDone and releaseTTS
 * shuts the engine down and drops audio focus. getVoiceInfo uses a short-lived engine of its own.
 */
package com.draronix.voice.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import com.draronix.voice.common.BDLog;
import com.draronix.voice.prefs.SettingPref;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.libjee.utils.BDStorage;
import com.bellatia.libjee.utils.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SoundHelper {

    private static final String TAG = "SoundHelper";

    /**
     * The single engine used by speak, saveToAudioFile and the setters; it is null before initTTS
     * and after releaseTTS, and every public entry point checks it before use.
     */
    private static TextToSpeech sTextToSpeech;
    /**
     * True from the start of initTTS until its onInit succeeds; while it is set, speak and
     * saveToAudioFile return without doing anything. A failed init leaves it true through the
     * retries.
     */
    private static boolean sTTSIniting = false;
    /**
     * Set only after a successful onInit and cleared by releaseTTS; stopSpeak and releaseTTS do
     * nothing while it is false.
     */
    private static boolean sIsTTSInit = false;
    /**
     * Lock held while the shared engine is configured, queued, stopped or shut down, and also
     * around the temporary engine's work in getVoiceInfo.
     */
    private static final Object sTTSSyncObj = new Object();
    /**
     * Read when the final token finishes: true schedules a replay, false reports done and releases
     * the engine. setLoop can change it in the middle of a pass.
     */
    private static boolean sIsLoop = false;
    private static AudioManager sAudioManager;
    /**
     * Id the next speak_ call must match; speak sets it to the caller's id, a loop replay sets it
     * to the final token's id, and stopSpeak clears it to null.
     */
    private static String sCurrUtteranceId;
    /**
     * Id of the final token queued by the last speak_, compared against in onDone and onError; for
     * text with tokens it is the last index as a string, such as "4" for five tokens.
     */
    private static String sLastUtteranceId;
    /**
     * Full text of the current speak call, kept so the loop replay can queue it again.
     */
    private static String sCurrTTSText;
    /**
     * Start offset in the original text of each queued token, indexed like the utterance ids and
     * rebuilt on every speak_.
     */
    static ArrayList<Integer> sTextStartPosList = new ArrayList<>();

    /**
     * Stream passed as KEY_PARAM_STREAM for every spoken token; it is always STREAM_MUSIC.
     */
    public static int getAlarmAudioStream() {
        return AudioManager.STREAM_MUSIC;
    }

    /**
     * The same instance is used for the focus request and for the abandon call so the two match;
     * focus changes are only logged and neither pause nor stop speech.
     */
    private static AudioManager.OnAudioFocusChangeListener sAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            BDLog.writeFileI(TAG, "onAudioFocusChange: " + focusChange);
        }
    };

    public interface OnInitTTSListener {
        void onInitDone();
    }

    /**
     * Creates and configures the shared engine, or just calls back when one is ready. Settings are
     * applied only inside a successful onInit, so a call made while the engine is ready ignores
     * its rate, pitch, language and voice; the setters change those instead. Rate or pitch of zero
     * or less keeps the engine default, a null language or voice keeps the engine's own, and
     * onInitDone runs on success only, possibly after several one-second retries.
     */
    public static void initTTS(Context context, float speechRate, float pitch, String engine, Locale language, Voice selectedVoice, OnInitTTSListener listener) {
        BDLog.writeFileI(TAG, "initTTS, speechRate: " + speechRate + ", pitch: " + pitch);
        BDLog.writeFileI(TAG, "initTTS, engine: " + engine + ", language: " + language + ", voice: " + selectedVoice);
        if (sIsTTSInit && sTextToSpeech != null) {
            if (listener != null) {
                listener.onInitDone();
            }
            return;
        }

        // Both flags change before the engine exists so that speak and saveToAudioFile stay locked
        // out until onInit succeeds.
        sIsTTSInit = false;
        sTTSIniting = true;
        sTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                BDLog.writeFileI(TAG, "TTS, onInit, status: " + status + ", TextToSpeech.SUCCESS: " + TextToSpeech.SUCCESS);
                BDLog.writeFileI(TAG, "TTS, onInit, speechRate: " + speechRate);
                if (status != TextToSpeech.SUCCESS) {
                    // 초기화에 실패하면 1초 후에 다시 시도한다.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        initTTS(context, speechRate, pitch, engine, language, selectedVoice, listener);
                    }, 1000);
                    return;
                }

                synchronized (sTTSSyncObj) {
                    // If no engine is stored in sTextToSpeech at this point, the init is dropped
                    // without marking it ready or calling back.
                    if (sTextToSpeech == null) {
                        return;
                    }
                    sTTSIniting = false;
                    sIsTTSInit = true;
                    if (language != null) {
                        sTextToSpeech.setLanguage(language);
                    }
                    // A Voice object is applied only when Device.GTE_LOL is true; otherwise only
                    // language, rate and pitch take effect.
                    if (Device.GTE_LOL && selectedVoice != null) {
                        sTextToSpeech.setVoice(selectedVoice);
                    }
                    if (speechRate > 0) {
                        sTextToSpeech.setSpeechRate(speechRate);
                    }
                    if (pitch > 0) {
                        sTextToSpeech.setPitch(pitch);
                    }
                    if (listener != null) {
                        listener.onInitDone();
                    }
                }
            }
        }, engine);
    }

    /**
     * Ids passed to these callbacks are token indexes such as "0", not the caller's id, except
     * when the text yields no tokens. onSpeakFailed gets -1 for an engine error on the final
     * token, or a non-zero code from speak_.
     */
    public interface OnSpeakListener {
        void onSpeakFailed(int errorCode);
        void onSpeakStart(String utteranceId);
        void onSpeakStartRepeat(String utteranceId);
        void onSpeakRangeStart(String utteranceId, int start, int end);
        void onSpeakDone(String utteranceId);
    }

    /**
     * Queues text through speak_ after installing a progress listener that turns the final token's
     * completion into a replay or a finish. Callers must wait for onInitDone first: while the
     * engine is missing or still initialising, nothing happens and the listener is not called.
     * Each call replaces the engine's progress listener, including one set by saveToAudioFile. A
     * one-shot pass ends in releaseTTS, so initTTS must run again before the next speak.
     */
    public static void speak(final Context context, final String text, final String utteranceId, boolean loop, final OnSpeakListener listener) {
        BDLog.writeFileI(TAG, "speakTTS, text: " + text + ", utteranceId: " + utteranceId + ", loop: " + loop);
        if (sTTSIniting || !sIsTTSInit || sTextToSpeech == null) {
            return;
        }

        synchronized (sTTSSyncObj) {

            sIsLoop = loop;

            /*
             * attempts to request audio focus
             */
            requestAudioFocus(context);

            // speak_ checks its id against this field, so it has to be set before the first speak_
            // below.
            sCurrUtteranceId = utteranceId;
            sCurrTTSText = text;
            if (sTextToSpeech != null) {
                sTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    // Forwarded for each token the engine starts, with that token's index as id.
                    @Override
                    public void onStart(String uttId) {
                        BDLog.writeFileI(TAG, "TTS, onStart, utteranceId: " + uttId);
                        if (listener != null) {
                            listener.onSpeakStart(uttId);
                        }
                    }

                    // Start and end are offsets inside the token's own text; getTextStartPos with
                    // the token's index gives where that token was found in the full text.
                    @Override
                    public void onRangeStart(String utteranceId, int start, int end, int frame) {
                        super.onRangeStart(utteranceId, start, end, frame);
                        if (listener != null) {
                            listener.onSpeakRangeStart(utteranceId, start, end);
                        }
                    }

                    // An error on an earlier token is only logged and the remaining tokens keep
                    // playing.
                    @Override
                    public void onError(String uttId) {
                        BDLog.writeFileI(TAG, "TTS, onError, utteranceId: " + uttId);
                        // An error on the final token ends the pass as a failure.
                        if (uttId.equals(sLastUtteranceId)) {
                            if (listener != null) {
                                listener.onSpeakFailed(-1);
                            }
                            releaseTTS();
                        }
                    }

                    // Only logged; nothing reaches the listener from here.
                    @Override
                    public void onStop(String utteranceId, boolean interrupted) {
                        super.onStop(utteranceId, interrupted);
                        BDLog.writeFileI(TAG, "TTS, onStop, utteranceId: " + utteranceId + ", interrupted? " + interrupted);
                    }

                    @Override
                    public void onDone(final String uttId) {
                        BDLog.writeFileI(TAG, "TTS, onDone, utteranceId: " + uttId + ", sCurrUtteranceId: " + sCurrUtteranceId + ", sIsLoop: " + sIsLoop);
                        // Completion of any earlier token is ignored, so one pass produces a
                        // single done or repeat.
                        if (uttId.equals(sLastUtteranceId)) {
                            final Handler handler = new Handler(Looper.getMainLooper());

                            if (sIsLoop) {
                                // The replay waits one second on the main thread; the check inside
                                // reads the state when it runs, so a stopSpeak in that gap ends
                                // the loop, while setLoop(false) does not cancel a replay already
                                // posted.
                                handler.postDelayed(() -> {
                                    // A stopSpeak during the gap has cleared the current id and
                                    // ends the loop.
                                    if (sTextToSpeech == null || sCurrUtteranceId == null) {
                                        return;
                                    }
                                    // The final token's id becomes the current id so that speak_'s
                                    // id check passes; for five tokens that is "4".
                                    sCurrUtteranceId = uttId;

                                    if (listener != null) {
                                        listener.onSpeakStartRepeat(uttId);
                                    }

                                    // The same text is split again and ids restart at "0", so with
                                    // unchanged text the final id matches the one before.
                                    int errorCode = speak_(context, sCurrTTSText, getAlarmAudioStream(), uttId);
                                    if (errorCode != 0) {
                                        if (listener != null) {
                                            listener.onSpeakFailed(errorCode);
                                        }
                                    }
                                }, 1000);
                            } else {
                                if (listener != null) {
                                    listener.onSpeakDone(uttId);
                                }
                                // A finished one-shot pass shuts the engine down and abandons
                                // audio focus.
                                releaseTTS();
                            }
                        }
                    }
                });

                // Non-zero codes are 1 with no engine, 2 when not initialised, 3 when the id no
                // longer matches the current one, and 4 when splitting throws
                // StringIndexOutOfBoundsException.
                int errorCode = speak_(context, sCurrTTSText, getAlarmAudioStream(), utteranceId);
                if (errorCode != 0) {
                    if (listener != null) {
                        listener.onSpeakFailed(errorCode);
                    }
                }
            }
        }
    }

    /**
     * Compares with the final queued token's id; utteranceId must not be null.
     */
    public static boolean isLastUtteranceId(String utteranceId) {
        return utteranceId.equals(sLastUtteranceId);
    }

    /**
     * Takes effect at the next final-token completion.
     */
    public static void setLoop(boolean loop) {
        sIsLoop = loop;
    }

    /**
     * Splits text into spoken pieces, '.' pause markers and '\n' line markers, queues each with
     * QUEUE_ADD under its index as id, records the final id and rebuilds sTextStartPosList. For
     * "Pi is 3.14. Done\nNext." the tokens are "Pi is 3.14", ".", "Done", "\n" and "Next" with ids
     * "0" to "4", so sLastUtteranceId becomes "4".
     */
    @SuppressWarnings("deprecation")
    private static int speak_(Context context, String text, int audioStream, String utteranceId) {
        if (sTextToSpeech == null) {
            return 1;
        }

        if (!sIsTTSInit) {
            return 2;
        }

        // String.valueOf turns a cleared current id into "null", which fails this check after
        // stopSpeak.
        if (!utteranceId.equals(String.valueOf(sCurrUtteranceId))) {
            return 3;
        }

        BDLog.writeFileI(TAG, "TTS, speak_: " + text + ", audioStream: " + audioStream
                + ", utteranceId: " + utteranceId
                + ", sCurrUtteranceId: " + sCurrUtteranceId + ", sTextToSpeech: " + sTextToSpeech);
        BDLog.writeFileI(TAG, "--------------------------------");

        try {
            List<String> textList = new ArrayList<>();
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Each line after the first begins with a line marker, and a pause marker left at
                // the end of the previous line is dropped first, so "A. \nB" gives "A", "\n", "B"
                // rather than "A", ".", "\n", "B".
                if (i != 0) {
                    if (textList.size() > 0) {
                        String prev = textList.get(textList.size() - 1);
                        if (prev.equals(".")) {
                            textList.remove(textList.size() - 1);
                        }
                    }
                    textList.add("\n");
                }
                String s = lines[i];
                BDLog.writeFileI(TAG, "TTS, speak_, s: " + s);
                // split drops trailing empty strings, so a line ending in '.' adds no pause after
                // its last piece, and empty pieces between consecutive dots are skipped, so "a..b"
                // gives a single pause.
                String[] pieces = s.split("\\.");
                // Tells the step below whether this piece was already appended to the previous
                // token.
                boolean merged = false;
                boolean stringEndsWithNumber = false;
                for (int j = 0; j < pieces.length; j++) {
                    if (pieces[j].length() == 0) {
                        continue;
                    }

                    if (j == 0) {
                        if (pieces[j].length() > 0) {
                            stringEndsWithNumber = Character.isDigit(pieces[j].charAt(pieces[j].length() - 1));
                        } else {
                            stringEndsWithNumber = false;
                        }
                    } else {
                        // A merge needs the previous piece to end in a digit and this one to start
                        // with one; "3. 14" is not merged because of the space and becomes "3",
                        // ".", "14".
                        boolean startAsDigit = Character.isDigit(pieces[j].charAt(0));
                        if (stringEndsWithNumber && startAsDigit) {
                            // 숫자인 경우 합쳐버린다.
                            // 예: 3.141592 -> 3.141592
                            if (textList.size() > 0) {
                                // The previous token is extended with the dot and this piece, so
                                // "3" followed by "14" becomes the single token "3.14".
                                textList.set(textList.size() - 1, textList.get(textList.size() - 1) + "." + pieces[j].trim());
                            }
                            merged = true;
                        } else {
                            textList.add(".");
                            merged = false;
                        }

                        if (pieces[j].length() > 0) {
                            stringEndsWithNumber = Character.isDigit(pieces[j].charAt(pieces[j].length() - 1));
                        } else {
                            stringEndsWithNumber = false;
                        }
                    }
                    if (!merged) {
                        String piece = pieces[j].trim();
                        if (piece.length() > 0) {
                            textList.add(piece);
                        }
                    }
                }
            }
            BDLog.writeFileI(TAG, "textList, size: " + textList.size());

            // textList에서 '.'은 쉼을 의미한다.
            // 끝에 남아 있는 '.'과 '\n'은 모두 제거한다.
            while (true) {
                if (textList.size() > 0) {
                    String s = textList.get(textList.size() - 1);
                    if (s.equals(".") || s.equals("\n")) {
                        textList.remove(textList.size() - 1);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            // 문장 사이에 쉼표 삽입
            long[] sentenceBreakTimes = SettingPref.getSentenceBreakTimes(context);

            // When Device.GTE_LOL is true the Bundle and utterance-id forms of the calls are used;
            // the other branch passes stream and id in a HashMap.
            if (Device.GTE_LOL) {
                if (textList.size() > 0) {
                    String uttId = null;
                    for (int i = 0; i < textList.size(); i++) {
                        String s = textList.get(i);
                        Bundle bundle = new Bundle();
                        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioStream);

                        // The id is the token's index, which is why the final id is stored as a
                        // plain number string.
                        uttId = String.valueOf(i);
                        if (s.equals(".")) {
                            // silence dot
                            BDLog.writeFileI(TAG, i + " silence dot " + sentenceBreakTimes[0] + "ms");
                            // sentenceBreakTimes[0] is the pause in milliseconds for a '.' marker
                            // and [1] the pause for a line marker; a value of zero or less queues
                            // no silence.
                            if (sentenceBreakTimes[0] > 0) {
                                sTextToSpeech.playSilentUtterance(sentenceBreakTimes[0], TextToSpeech.QUEUE_ADD, uttId);
                            }
                        } else if (s.equals("\n")) {
                            // silence cr
                            BDLog.writeFileI(TAG, i + " silence br " + sentenceBreakTimes[1] + "ms");
                            if (sentenceBreakTimes[1] > 0) {
                                sTextToSpeech.playSilentUtterance(sentenceBreakTimes[1], TextToSpeech.QUEUE_ADD, uttId);
                            }
                        } else {
                            BDLog.writeFileI(TAG, i + " text: " + s);
                            sTextToSpeech.speak(s, TextToSpeech.QUEUE_ADD, bundle, uttId);
                        }
                    }

                    // Trailing markers were stripped above, so the final token is always text and
                    // this id belongs to an utterance the engine speaks.
                    sLastUtteranceId = uttId;

                } else {
                    // With no tokens, as for text made only of dots, spaces or line breaks, an
                    // empty string is queued with QUEUE_FLUSH under the caller's id, which then
                    // becomes the final id.
                    Bundle bundle = new Bundle();
                    bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioStream);
                    sTextToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, bundle, utteranceId);
                    sLastUtteranceId = utteranceId;
                }

            } else {
                if (textList.size() > 0) {
                    String uttId = null;
                    for (int i = 0; i < textList.size(); i++) {
                        String s = textList.get(i);
                        uttId = String.valueOf(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioStream));
                        // This older call form takes the utterance id only through
                        // KEY_PARAM_UTTERANCE_ID in the map.
                        hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uttId);

                        if (s.equals(".")) {
                            // silence dot
                            BDLog.writeFileI(TAG, i + " silence dot " + sentenceBreakTimes[0] + "ms");
                            if (sentenceBreakTimes[0] > 0) {
                                sTextToSpeech.playSilence(sentenceBreakTimes[0], TextToSpeech.QUEUE_ADD, hashMap);
                            }
                        } else if (s.equals("\n")) {
                            // silence cr
                            BDLog.writeFileI(TAG, i + " silence br " + sentenceBreakTimes[1] + "ms");
                            if (sentenceBreakTimes[1] > 0) {
                                sTextToSpeech.playSilence(sentenceBreakTimes[1], TextToSpeech.QUEUE_ADD, hashMap);
                            }
                        } else {
                            BDLog.writeFileI(TAG, i + " text: " + s);
                            sTextToSpeech.speak(s, TextToSpeech.QUEUE_ADD, hashMap);
                        }
                    }

                    sLastUtteranceId = uttId;
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(audioStream));
                    hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                    sTextToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, hashMap);
                    sLastUtteranceId = utteranceId;
                }
            }

            // Each token is searched from the previous token's start, so for "Hi. Bye" the
            // recorded positions are 0, 2 and 4.
            sTextStartPosList.clear();
            int currPos = 0;
            for (int i = 0; i < textList.size(); i++) {
                String s = textList.get(i);
                int pos = text.indexOf(s, currPos);
                sTextStartPosList.add(pos);
                currPos = pos;
            }

        } catch (StringIndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return 4;
        }

        BDLog.writeFileI(TAG, "--------------------------------");

        return 0;
    }

    /**
     * index must be below the token count of the last speak_, or get throws
     * IndexOutOfBoundsException.
     */
    public static int getTextStartPos(int index) {
        return sTextStartPosList.get(index);
    }

    /**
     * Applies to the shared engine at once and is dropped when there is none; releaseTTS discards
     * the engine, so the value must be set again after the next initTTS.
     */
    public static void setPitch(float pitch) {
        if (sTextToSpeech != null) {
            sTextToSpeech.setPitch(pitch);
        }
    }

    /**
     * Same rule as setPitch: ignored when there is no engine and lost on release.
     */
    public static void setSpeechRate(float rate) {
        if (sTextToSpeech != null) {
            BDLog.i(TAG, "setSpeechRate: " + rate);
            sTextToSpeech.setSpeechRate(rate);
        }
    }

    /**
     * Also skipped for a null voice or when Device.GTE_LOL is false.
     */
    public static void setVoice(Voice voice) {
        if (sTextToSpeech != null && voice != null && Device.GTE_LOL) {
            sTextToSpeech.setVoice(voice);
        }
    }

    /**
     * Stops playback and clears the current id, which makes a pending loop replay return and
     * speak_ reject its id. The id is cleared even when nothing is speaking, as in the one-second
     * gap between loop passes. The engine and audio focus are kept, so speak can run again without
     * initTTS.
     */
    public static void stopSpeak() {
        BDLog.writeFileI(TAG, "TTS, stopSpeak");
        if (sTextToSpeech == null || !sIsTTSInit) {
            return;
        }

        synchronized (sTTSSyncObj) {
            if (sTextToSpeech != null && sTextToSpeech.isSpeaking()) {
                sTextToSpeech.stop();
            }
        }
        sCurrUtteranceId = null;
    }

    /**
     * Shuts down the shared engine and abandons focus; does nothing when no engine is ready,
     * including while an init is still pending. Afterwards speak and saveToAudioFile return
     * silently until initTTS succeeds again.
     */
    public static void releaseTTS() {
        BDLog.writeFileI(TAG, "TTS, releaseTTS");
        if (sTextToSpeech == null || !sIsTTSInit) {
            return;
        }
        synchronized (sTTSSyncObj) {
            try {
                // A failure inside shutdown is recorded to Crashlytics and the fields are still
                // reset.
                sTextToSpeech.shutdown();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            sTextToSpeech = null;
            sIsTTSInit = false;
        }

        removeAudioFocus();
    }


    /*
     * attempts to abandon audio focus and does sanity check
     */
    private static boolean removeAudioFocus() {
        // True only when the manager exists and the abandon is granted; releaseTTS does not use
        // the result.
        return sAudioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == sAudioManager.abandonAudioFocus(sAudioFocusChangeListener);
    }

    /**
     * Stores the AudioManager for removeAudioFocus and asks for transient focus with alarm usage.
     * Returns true only for AUDIOFOCUS_REQUEST_GRANTED, so a delayed grant, which the Device.GTE_O
     * branch accepts, also returns false; speak queues its text whatever the result.
     */
    @SuppressWarnings("deprecation")
    private static boolean requestAudioFocus(Context context) {
        sAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (sAudioManager == null) {
            return false;
        }

        int audioFocusRequest_result;
        if (Device.GTE_O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(sAudioFocusChangeListener)
                    .build();

            audioFocusRequest_result = sAudioManager.requestAudioFocus(focusRequest);
        } else {
            // Without Device.GTE_O the older call names STREAM_ALARM for focus, while speech
            // itself plays on getAlarmAudioStream.
            audioFocusRequest_result = sAudioManager.requestAudioFocus(sAudioFocusChangeListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        BDLog.writeFileI(TAG, "requestAudioFocus, result: " + (audioFocusRequest_result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "GRANTED" : "FAILED"));
        return audioFocusRequest_result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnGetVoiceInfoListener {
        /**
         * Languages and voices are null when their query throws; the default and selected voice
         * are null when Device.GTE_LOL is false, unless a saved voice name matches.
         */
        void onGetVoiceInfo(List<TextToSpeech.EngineInfo> engines, String defaultEngineName, Set<Locale> supportedLanguages, Set<Voice> supportedVoices, Voice selectedVoice, Voice defaultVoice);
    }

    public static void getVoiceInfo(Context context, OnGetVoiceInfoListener listener) {
        // A null engine name makes the temporary engine use the system default.
        getVoiceInfo(context, null, listener);
    }

    /**
     * This uses an engine of its own and shuts it down once the voice info is delivered, so the
     * engine of speak() and initTTS stays as it is.
     */
    public static void getVoiceInfo(Context context, String engine, OnGetVoiceInfoListener listener) {
        BDLog.writeFileI(TAG, "getVoiceInfo, engine: " + engine);
        // A one-element array lets the anonymous listener reach the engine that is still being
        // constructed, since it cannot refer to a local assigned later.
        final TextToSpeech[] tts = new TextToSpeech[1];
        tts[0] = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @SuppressLint("NewApi")
            @Override
            public void onInit(int status) {
                BDLog.writeFileI(TAG, "getVoiceInfo onInit, status: " + status);
                // On a failed init, the listener does not run and the engine is shut down once it is
                // assigned; one that failed within its constructor holds no binding.
                if (status == TextToSpeech.SUCCESS) {
                    // The shared lock keeps this work from overlapping the shared engine's
                    // configuration, queuing, stop or shutdown.
                    synchronized (sTTSSyncObj) {
                        BDLog.writeFileI(TAG, "getVoiceInfo onInit, default engine: " + tts[0].getDefaultEngine());
                        for (TextToSpeech.EngineInfo info : tts[0].getEngines()) {
                            BDLog.writeFileI(TAG, "onInit, engine: " + info.toString());
                        }

                        Set<Locale> supportedLanguages = null;
                        Set<Voice> supportedVoices = null;
                        Voice selectedVoice = null;
                        Voice defaultVoice = null;
                        if (Device.GTE_LOL) {
                            try {
                                defaultVoice = tts[0].getDefaultVoice();
                                selectedVoice = tts[0].getVoice();
                                BDLog.writeFileI(TAG, "getVoiceInfo onInit, default voice: " + defaultVoice);
                                BDLog.writeFileI(TAG, "getVoiceInfo onInit, selected voice: " + selectedVoice);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        try {
                            supportedLanguages = tts[0].getAvailableLanguages();
                            supportedVoices = tts[0].getVoices();

                            // A voice name saved through SettingPref overrides the engine's
                            // current voice when a voice with exactly that name is available.
                            String selTtsVoice = SettingPref.getTtsVoice(context);
                            BDLog.writeFileI(TAG, "getVoiceInfo onInit, selTtsVoice: " + selTtsVoice);
                            if (selTtsVoice != null) {
                                for (Voice v : supportedVoices) {
                                    if (v.getName().equals(selTtsVoice)) {
                                        BDLog.writeFileI(TAG, "getVoiceInfo onInit, same voice as selTtsVoice found");
                                        selectedVoice = v;
                                        break;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                        if (listener != null) {
                            listener.onGetVoiceInfo(tts[0].getEngines(),
                                    tts[0].getDefaultEngine(),
                                    supportedLanguages, supportedVoices, selectedVoice, defaultVoice);
                        }
                        tts[0].shutdown();
                    }
                } else if (tts[0] != null) {
                    tts[0].shutdown();
                }
            }
        }, engine);

    }


    /////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnSaveToAudioFileListener {
        void onSaveFileStart();
        void onSaveFileDone(File audioFile);
        void onSaveFileError(int errorCode);
    }

    /**
     * Synthesises text into a cache file named from utteranceId through the shared engine and
     * reports progress through the listener. Like speak, it returns silently while the engine is
     * missing or still initialising.
     */
    public static void saveToAudioFile(final Context context, final String text, final String utteranceId, final OnSaveToAudioFileListener listener) {
        if (sTTSIniting || !sIsTTSInit || sTextToSpeech == null) {
            return;
        }

        synchronized (sTTSSyncObj) {
            BDStorage storage = new BDStorage(context, BDStorage.PATH_EX_CACHE);
            final File cacheFile = new File(storage.getPath(utteranceId));
            int sts;
            // With Device.GTE_LOL the File form takes the id directly; otherwise the id goes in
            // the params map and the file is passed as a path string.
            if (Device.GTE_LOL) {
                sts = sTextToSpeech.synthesizeToFile(text, null, cacheFile, utteranceId);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                sts = sTextToSpeech.synthesizeToFile(text, params, cacheFile.getPath());
            }
            // The progress listener is installed only when the request was accepted; it replaces
            // speak's listener, so speak callbacks stop until speak installs its own again. A
            // rejected request reports TextToSpeech.ERROR at once.
            if (sts == TextToSpeech.SUCCESS) {
                sTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        BDLog.writeFileI(TAG, "onStart, utteranceId: " + utteranceId);
                        if (listener != null) {
                            listener.onSaveFileStart();
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        BDLog.writeFileI(TAG, "onError, utteranceId: " + utteranceId);
                        if (listener != null) {
                            // The single-argument onError has no code, so it reports
                            // TextToSpeech.ERROR, the same value used when synthesizeToFile is rejected.
                            listener.onSaveFileError(TextToSpeech.ERROR);
                        }
                    }

                    // Engines that supply an error code reach this overload, and the code is
                    // passed on unchanged.
                    @Override
                    public void onError(String utteranceId, int errorCode) {
                        super.onError(utteranceId, errorCode);
                        BDLog.writeFileI(TAG, "onError, utteranceId: " + utteranceId + ", errorCode: " + errorCode);
                        if (listener != null) {
                            listener.onSaveFileError(errorCode);
                        }
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        BDLog.writeFileI(TAG, "onDone, utteranceId: " + utteranceId);
                        if (listener != null) {
                            listener.onSaveFileDone(cacheFile);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onSaveFileError(TextToSpeech.ERROR);
                }
            }

        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

}
