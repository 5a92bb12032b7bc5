/*
 * Drives speech through SoundHelper and the main screen with QueueTextToSpeech standing in for the
 * platform engine. That shadow records queued pieces and pauses in sQueue and moves a piece to
 * sSpoken only when the main looper plays it. The shadow never reports start-up on its own, so
 * each test calls initEngine after the step that creates an engine and before checking its queue.
 * The cases cover splitting text into pieces with the configured pauses, the row speak/stop icon,
 * looping, shutting an engine down when its pass ends, audio written to a file then copied or
 * shared, and voice listing.
 */
package com.draronix.voice.speech;

import static com.draronix.voice.MainScreen.clickPopupItem;
import static com.draronix.voice.MainScreen.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.preference.PreferenceManager;

import com.draronix.voice.MainScreen;
import com.draronix.voice.R;
import com.draronix.voice.TestStatics;
import com.draronix.voice.db.TextHistoryTable;
import com.draronix.voice.prefs.SettingPref;
import com.draronix.voice.utils.SoundHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Every TextToSpeech built in these tests is backed by QueueTextToSpeech.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueueTextToSpeech.class)
public class SpeechTest {
    private Context mContext;

    @Before
    public void setUp() {
        TestStatics.reset();
        // The shadow's lists are static and outlive a single test, so they are emptied here.
        QueueTextToSpeech.sQueue.clear();
        QueueTextToSpeech.sSpoken.clear();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** The engine created last finishes its start-up. */
    private static TextToSpeech initEngine() {
        // Only the most recently created engine is reached. A test that creates a second engine,
        // as voice info does, must call this again to finish that one.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static List<String> speakAndRecord(Context context, String text) {
        // Each call uses a fresh engine and returns a copy of the queue, because the static list
        // is cleared on the next call. Callers release the engine between calls.
        QueueTextToSpeech.sQueue.clear();
        SoundHelper.initTTS(context, 0, 0, null, null, null, null);
        initEngine();
        SoundHelper.speak(context, text, "u", false, null);
        return new ArrayList<>(QueueTextToSpeech.sQueue);
    }

    private static int speakIcon(MainScreen main, int pos) {
        // Lays out first so the row is bound. getCreatedFromResId turns the drawable back into its
        // resource id, so icons compare against R.drawable constants.
        main.layout();
        ImageButton button = main.row(pos).findViewById(R.id.speak_btn);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void speakButtonSavesTheTypedTextAndQueuesItWithThePauses() {
        // Unequal pauses, 700 and 300 ms, show which break produced each pause. A period's pause
        // replaces the period itself.
        SettingPref.setSentenceBreakPeriodMils(mContext, 700);
        SettingPref.setSentenceBreakLineBreakMils(mContext, 300);
        MainScreen main = new MainScreen("older");
        ((EditText) main.activity.findViewById(R.id.editor)).setText("Hello. World\nBye");
        main.activity.findViewById(R.id.speak_button).performClick();
        TextToSpeech tts = initEngine();

        assertEquals(List.of("Hello", "pause:700", "World", "pause:300", "Bye"), QueueTextToSpeech.sQueue);
        main.layout();
        // The spoken text is saved as a new row above the older one.
        assertEquals(List.of("Hello. World\nBye", "older"), main.shownTexts());

        idle();
        // Idling plays every piece, and the engine is shut down once the last one finishes.
        assertTrue("engine released after the last token", shadowOf(tts).isShutdown());
    }

    @Test
    public void emptyEditorSpeaksNothingAndAddsNoRow() {
        MainScreen main = new MainScreen();
        ((EditText) main.activity.findViewById(R.id.editor)).setText("  ");
        main.activity.findViewById(R.id.speak_button).performClick();
        // Text that is only spaces creates no engine and saves no row.
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(0, TextHistoryTable.instance(mContext).getAllRows().size());
    }

    @Test
    public void textIsCutAtSentenceEndsAndLineBreaksButNotInNumbers() {
        // A period followed by a digit does not split, so 3.14 stays whole.
        assertEquals(List.of("Pi is 3.14"), speakAndRecord(mContext, "Pi is 3.14"));
        SoundHelper.releaseTTS();
        // With the 500 and 1000 ms defaults, a period right before a line break gives one pause,
        // the line break's 1000. A double period gives a single 500, a period before a space and
        // digit still splits, and the trailing period and line break add no final pause.
        assertEquals(List.of("a", "pause:1000", "b", "pause:500", "c 2", "pause:500", "5"),
                speakAndRecord(mContext, "a.\nb..c 2. 5.\n"));
        SoundHelper.releaseTTS();
        // A zero period time still splits the text but queues no pause at all.
        SettingPref.setSentenceBreakPeriodMils(mContext, 0);
        assertEquals(List.of("x", "y"), speakAndRecord(mContext, "x. y"));
        SoundHelper.releaseTTS();
        // Text made only of breaks queues a single empty piece.
        assertEquals(List.of(""), speakAndRecord(mContext, ".\n."));
    }

    @Test
    public void rowSpeakButtonSpeaksAndStopsAndTheIconFollows() {
        MainScreen main = new MainScreen("saved text");
        main.row(0).findViewById(R.id.speak_btn).performClick();
        initEngine();
        assertEquals(List.of("saved text"), QueueTextToSpeech.sQueue);
        assertEquals(R.drawable.baseline_stop_circle_outline_black_24, speakIcon(main, 0));

        // A second tap while the row is speaking stops it and puts the speaker icon back. The
        // idle() shows nothing queued is still played.
        main.row(0).findViewById(R.id.speak_btn).performClick();
        assertEquals(R.drawable.baseline_volume_up_black_24, speakIcon(main, 0));
        idle();

        main.row(0).findViewById(R.id.speak_btn).performClick();
        // A third tap speaks again; once the looper plays it through, the icon returns to the
        // speaker.
        assertEquals(R.drawable.baseline_stop_circle_outline_black_24, speakIcon(main, 0));
        idle();
        assertEquals(R.drawable.baseline_volume_up_black_24, speakIcon(main, 0));
    }

    @Test
    public void newTextStopsTheSpeakingRowAndIsSpokenWhole() {
        MainScreen main = new MainScreen("First sentence. Second sentence. Third sentence.");
        main.row(0).findViewById(R.id.speak_btn).performClick();
        TextToSpeech tts = initEngine();
        ((EditText) main.activity.findViewById(R.id.editor)).setText("New text. Again");
        main.activity.findViewById(R.id.speak_button).performClick();
        // The old row, now at position 1 under the new one, shows the speaker icon again because
        // its speech was stopped.
        assertEquals(R.drawable.baseline_volume_up_black_24, speakIcon(main, 1));

        idle();
        // Only the new text's pieces play; the row's queued pieces were dropped by the stop.
        assertEquals(List.of("New text", "Again"), QueueTextToSpeech.sSpoken);
        assertTrue("released after the new text", shadowOf(tts).isShutdown());
    }

    @Test
    public void loopRepeatsThePassUntilSetLoopFalse() {
        List<String> events = new ArrayList<>();
        SoundHelper.initTTS(mContext, 0, 0, null, null, null, null);
        TextToSpeech tts = initEngine();
        SoundHelper.speak(mContext, "again", "u", true, new SoundHelper.OnSpeakListener() {
            public void onSpeakFailed(int errorCode) { events.add("failed " + errorCode); }
            public void onSpeakStart(String id) { events.add("start"); }
            public void onSpeakStartRepeat(String id) { events.add("repeat"); }
            public void onSpeakRangeStart(String id, int start, int end) { }
            public void onSpeakDone(String id) { events.add("done"); }
        });
        // The first pass plays and reports start, then repeat. The next pass waits on a delay, so
        // turning the loop off here still lets one more pass run, which reports start and done
        // before the engine shuts down.
        idle();
        SoundHelper.setLoop(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("again", "again"), QueueTextToSpeech.sQueue);
        assertEquals(List.of("start", "repeat", "start", "done"), events);
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void stopInTheLoopsGapEndsTheLoop() {
        SoundHelper.initTTS(mContext, 0, 0, null, null, null, null);
        initEngine();
        SoundHelper.speak(mContext, "again", "u", true, null);
        idle();
        // Stopping during the delay between passes means the second pass never plays, even after
        // three seconds.
        SoundHelper.stopSpeak();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("again"), QueueTextToSpeech.sSpoken);
    }

    private File synthesizedFile(String utteranceId) {
        // Finishing start-up lets the engine write the file named after the utterance id. The test
        // fires onDone itself, then idles so the app acts on the finished file.
        TextToSpeech tts = initEngine();
        File file = shadowOf(tts).getLastSynthesizeToFile();
        assertEquals(utteranceId, file.getName());
        assertTrue(file.exists());
        shadowOf(tts).getUtteranceProgressListener().onDone(utteranceId);
        idle();
        return file;
    }

    @Test
    public void saveAudioWritesTheFileAndCopiesItToTheChosenDocument() throws Exception {
        MainScreen main = new MainScreen("to file");
        // The row's database id goes into the audio file's name, voice_<id>.wav.
        int id = TextHistoryTable.instance(mContext).getAllRows().get(0).id;
        main.row(0).performClick();
        clickPopupItem(R.string.action_save_audio);
        File file = synthesizedFile("voice_" + id + ".wav");
        assertEquals(mContext.getExternalCacheDir(), file.getParentFile());

        Intent create = shadowOf(main.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals(file.getName(), create.getStringExtra(Intent.EXTRA_TITLE));
        Uri doc = Uri.parse("content://documents/voice.wav");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(mContext.getContentResolver()).registerOutputStream(doc, saved);
        shadowOf(main.activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(doc));
        // Checked right after receiveResult with no idle, so the copy into the chosen document
        // completes within the result handling.
        assertArrayEquals(Files.readAllBytes(file.toPath()), saved.toByteArray());
    }

    @Test
    public void shareAsFileSendsTheAudioFileThroughTheFileProvider() {
        MainScreen main = new MainScreen("to share");
        int id = TextHistoryTable.instance(mContext).getAllRows().get(0).id;
        main.row(0).performClick();
        clickPopupItem(R.string.action_share);
        // Item 1 of the share dialog is the option that shares the audio file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        synthesizedFile("voice_" + id + ".wav");

        Intent chooser = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is handed out as a content URI under the app's file-provider authority with an
        // audio path, not as a file path.
        assertEquals("content://com.draronix.voice.fileprovider/audio/voice_" + id + ".wav", uri.toString());
    }

    @Test
    public void voiceInfoListsTheEngineAndPicksTheSavedVoice() {
        Voice a = new Voice("ko-voice-a", Locale.KOREAN, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
        Voice b = new Voice("ko-voice-b", Locale.KOREAN, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet());
        ShadowTextToSpeech.addVoice(a);
        ShadowTextToSpeech.addVoice(b);
        // Voice b is saved as the chosen voice, so the info callback must report it as selected.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("settings_tts_voice", "ko-voice-b").commit();
        SoundHelper.initTTS(mContext, 0, 0, null, null, null, null);
        TextToSpeech speech = initEngine();

        Object[] info = new Object[5];
        SoundHelper.getVoiceInfo(mContext, (engines, defaultEngine, languages, voices, selected, defaultVoice) -> {
            info[0] = engines.get(0).name;
            info[1] = defaultEngine;
            info[2] = languages;
            info[3] = voices.size();
            info[4] = selected;
        });
        // getVoiceInfo builds a separate engine, whose start-up is finished here. It delivers the
        // callback and is then shut down, while the speech engine from initTTS keeps working.
        TextToSpeech tts = initEngine();
        assertEquals("test.engine", info[0]);
        assertEquals("test.engine", info[1]);
        assertEquals(Collections.singleton(Locale.KOREAN), info[2]);
        assertEquals(2, info[3]);
        assertEquals(b, info[4]);
        assertTrue(shadowOf(tts).isShutdown());
        // the speech engine stays in use and ends its pass
        SoundHelper.speak(mContext, "still", "u", false, null);
        idle();
        assertEquals(List.of("still"), QueueTextToSpeech.sSpoken);
        assertTrue(shadowOf(speech).isShutdown());
    }
}
