package com.draronix.voice.speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Test engine: keeps the queue in order, pauses included ("pause:700"), drops what is queued on
 * stop() as a device's engine does, and lists one engine and its languages, which the host's engine
 * does not.
 */
@Implements(TextToSpeech.class)
public class QueueTextToSpeech extends ShadowTextToSpeech {
    public static final List<String> sQueue = new ArrayList<>();

    /** The pieces that were played whole, in order. */
    public static final List<String> sSpoken = new ArrayList<>();
    private final List<Object> mPending = new ArrayList<>();

    /** Plays each piece when the main looper runs, unless stop() or shutdown() dropped it. */
    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        sQueue.add(text.toString());
        Object piece = new Object();
        mPending.add(piece);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mPending.remove(piece)) {
                sSpoken.add(text.toString());
                getUtteranceProgressListener().onStart(utteranceId);
                getUtteranceProgressListener().onDone(utteranceId);
            }
        });
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected boolean isSpeaking() {
        return !mPending.isEmpty();
    }

    @Implementation
    @Override
    protected int stop() {
        mPending.clear();
        return super.stop();
    }

    @Implementation
    @Override
    protected void shutdown() {
        mPending.clear();
        super.shutdown();
    }

    @Implementation
    protected int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
        sQueue.add("pause:" + durationInMs);
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected List<TextToSpeech.EngineInfo> getEngines() {
        TextToSpeech.EngineInfo info = new TextToSpeech.EngineInfo();
        info.name = "test.engine";
        return Collections.singletonList(info);
    }

    @Implementation
    protected String getDefaultEngine() {
        return "test.engine";
    }

    @Implementation
    protected Set<Locale> getAvailableLanguages() {
        return Collections.singleton(Locale.KOREAN);
    }
}
