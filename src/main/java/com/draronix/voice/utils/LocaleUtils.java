package com.draronix.voice.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.bellatia.libjee.utils.PApplication;
import com.draronix.voice.prefs.SettingPref;

import java.util.Locale;

/**
 * The language the app shows: the one chosen in the settings, else the system's.
 */
public class LocaleUtils {
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static Locale getLocale() {
        Context context = PApplication.context();
        return context != null ? SettingPref.getLocale(context) : Locale.getDefault();
    }

    /**
     * Makes the locale the default and the application's resources follow it; screens created
     * afterwards take it through wrap.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Context context = PApplication.context();
        if (context != null) {
            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * A context for a screen's attachBaseContext, in the chosen language.
     */
    public static Context wrap(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(SettingPref.getLocale(base));
        return base.createConfigurationContext(config);
    }
}
