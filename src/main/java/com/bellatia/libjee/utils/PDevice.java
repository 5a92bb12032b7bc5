package com.bellatia.libjee.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

/**
 * Facts about the device the app runs on: API level flags, id, screen and input helpers.
 */
public class PDevice {
    public static final boolean GTE_HC = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean GTE_KIT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean GTE_LOL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean GTE_LOL_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean GTE_O = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean GTE_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * The system's ANDROID_ID; where the system has none, a random id kept in the app's
     * preferences, so that the same device keeps one id.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences("pdevice", Context.MODE_PRIVATE);
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public static void setClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) PApplication.context().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 1 on a low-memory device, 2 elsewhere: callers scale their caches and queues by it.
     */
    public static int getDefaultLoadFactor() {
        ActivityManager am = (ActivityManager) PApplication.context().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice() ? 1 : 2;
    }

    public static boolean isTablet() {
        int size = PApplication.context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float dpToPixel(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
