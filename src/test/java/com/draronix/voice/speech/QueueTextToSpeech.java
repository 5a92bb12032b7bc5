package com.draronix.voice.speech;

import android.os.Bundle;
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
 * Test engine: keeps the queue in order, pauses included ("pause:700"), and lists one engine and
 * its languages, which the host's engine does not.
 */
@Implements(TextToSpeech.class)
public class QueueTextToSpeech extends ShadowTextToSpeech {
    public static final List<String> sQueue = new ArrayList<>();

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        sQueue.add(text.toString());
        return super.speak(text, queueMode, params, utteranceId);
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
