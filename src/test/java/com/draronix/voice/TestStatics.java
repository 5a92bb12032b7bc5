package com.draronix.voice;

import com.draronix.voice.db.DBHelper;
import com.draronix.voice.db.RestorableSQLiteDatabase;
import com.draronix.voice.db.TextHistoryTable;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application, while the app's singletons are static: tests
 * call reset() first so that no singleton holds the previous test's files.
 */
public final class TestStatics {
    public static void reset() {
        try {
            set(DBHelper.class, "mThis", null);
            set(RestorableSQLiteDatabase.class, "mInstance", null);
            TextHistoryTable.instance = null;
            Class<?> sound = Class.forName("com.draronix.voice.utils.SoundHelper");
            set(sound, "sTextToSpeech", null);
            set(sound, "sIsTTSInit", false);
            set(sound, "sTTSIniting", false);
            set(sound, "sIsLoop", false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.draronix.voice.utils.Application.sRecreateMainActivity = false;
    }

    private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
