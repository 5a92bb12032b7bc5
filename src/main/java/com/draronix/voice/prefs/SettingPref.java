package com.draronix.voice.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.draronix.voice.utils.LocaleUtils;

import java.util.Locale;

/**
 * The app's settings, in the default shared preferences that the settings screen writes too.
 */
public class SettingPref {
    public static final String KEY_LIST_ITEM_TOUCH = "settings_list_item_touch";
    public static final String KEY_LANGUAGE = "settings_language";
    private static final String KEY_BREAK_PERIOD_MILS = "settings_sentence_break_period_mils";
    private static final String KEY_BREAK_LINE_BREAK_MILS = "settings_sentence_break_line_break_mils";
    private static final String KEY_NO_ADS_TICKET = "no_ads_ticket";
    private static final String KEY_TTS_VOICE = "settings_tts_voice";
    private static final String KEY_REVIEW_POPUP_DONE = "review_popup_done";
    private static final String KEY_TRANSLATION_POPUP_DONE = "translation_popup_done";

    private static final long DEFAULT_BREAK_PERIOD_MILS = 500;
    private static final long DEFAULT_BREAK_LINE_BREAK_MILS = 1000;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True when the list item touch setting is "TAP" (the default): a tap opens the popup menu.
     */
    public static boolean isShowPopupOnOneTap(Context context) {
        return "TAP".equals(prefs(context).getString(KEY_LIST_ITEM_TOUCH, "TAP"));
    }

    /**
     * The pauses in ms after a period (index 0) and after a line break (index 1).
     */
    public static long[] getSentenceBreakTimes(Context context) {
        SharedPreferences p = prefs(context);
        return new long[]{p.getLong(KEY_BREAK_PERIOD_MILS, DEFAULT_BREAK_PERIOD_MILS),
                p.getLong(KEY_BREAK_LINE_BREAK_MILS, DEFAULT_BREAK_LINE_BREAK_MILS)};
    }

    public static void setSentenceBreakPeriodMils(Context context, long mils) {
        prefs(context).edit().putLong(KEY_BREAK_PERIOD_MILS, mils).apply();
    }

    public static void setSentenceBreakLineBreakMils(Context context, long mils) {
        prefs(context).edit().putLong(KEY_BREAK_LINE_BREAK_MILS, mils).apply();
    }

    /**
     * The chosen language ("ko", or "zh_CN" with its country) with the system's country; the
     * system's locale while none is chosen.
     */
    public static Locale getLocale(Context context) {
        String value = prefs(context).getString(KEY_LANGUAGE, null);
        if (value == null) {
            return LocaleUtils.getSystemLocale();
        }
        String[] parts = value.split("_");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : LocaleUtils.getSystemLocale().getCountry());
    }

    public static void setLocale(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    public static boolean hasNoAdsTicket(Context context) {
        return prefs(context).getBoolean(KEY_NO_ADS_TICKET, false);
    }

    public static void setNoAdsTicket(Context context, boolean has) {
        prefs(context).edit().putBoolean(KEY_NO_ADS_TICKET, has).apply();
    }

    /**
     * The name of the voice the user chose, or null.
     */
    public static String getTtsVoice(Context context) {
        return prefs(context).getString(KEY_TTS_VOICE, null);
    }

    public static void finishReviewPopup(Context context) {
        prefs(context).edit().putBoolean(KEY_REVIEW_POPUP_DONE, true).apply();
    }

    public static void finishTranslationPopup(Context context) {
        prefs(context).edit().putBoolean(KEY_TRANSLATION_POPUP_DONE, true).apply();
    }
}
