package com.bellatia.libjee.utils;

import android.util.Log;

/**
 * The library's log: each call goes to Android's log under the given tag.
 */
public class BDLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
