package com.draronix.voice.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsHelper {
    /**
     * Sets the custom key to the value followed by the current time in ms, for example
     * "/backup.db, 1700000000000".
     */
    public static void setStringWithTimeMils(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value + ", " + System.currentTimeMillis());
    }
}
