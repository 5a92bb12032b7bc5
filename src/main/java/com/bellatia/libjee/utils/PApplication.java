package com.bellatia.libjee.utils;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the library: keeps the application context for helpers that are called
 * without one.
 */
public class PApplication extends Application {
    private static Context sContext;

    public static Context context() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }
}
