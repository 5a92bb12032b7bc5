/*
 * Keeps process-wide pieces: it applies the saved language when the process starts, carries a
 * static flag between screens, and opens store pages in whatever app handles the web link.
 */
package com.draronix.voice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bellatia.libjee.utils.PApplication;
import com.draronix.voice.prefs.SettingPref;

public class Application extends PApplication {
    /**
     * Set when a setting changed what the main screen shows (language, premium); the main screen
     * rebuilds itself when it comes back.
     */
    public static boolean sRecreateMainActivity = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes the saved language the default locale before any screen is created.
        LocaleUtils.setLocale(SettingPref.getLocale(this));
    }

    public static void gotoMarketPage(Context context) {
        // The package name makes the link point at this app's own listing.
        openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void gotoDeveloperPage(Activity activity) {
        openUrl(activity, "https://play.google.com/store/apps/developer?id=Draronix");
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK; an activity starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
