/*
 * Static helpers that turn HTML, timestamps and year-month-day values into localized display
 * strings, and that check text against Android's email, phone and web-URL patterns.
 */
package com.draronix.voice.utils;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.draronix.voice.common.BDLog;
import com.bellatia.libjee.utils.BDDate;
import com.bellatia.libjee.utils.BDString;

import java.text.DateFormat;
import java.util.Calendar;

public class StringHelper {
    private static final String TAG = "StringHelper";

    public static String htmlStringtoPlainString(String str) {
        return Html.fromHtml(str).toString(); // Html 태그를 제거하고 Plain 스트링만 추출한다.
    }

    /**
     * Produces "medium date (weekday), short time", with every part in the locale from
     * LocaleUtils.
     */
    public static String timeStampToFormatString(long timestamp) {
        BDDate date = new BDDate();
        date.setTimeInMillis(timestamp);
        return BDDate.getSystemDate(date, DateFormat.MEDIUM, LocaleUtils.getLocale()) + " (" + BDDate.getSystemWeek(date, true, LocaleUtils.getLocale()) + "), " + BDDate.getSystemTime(date, DateFormat.SHORT, LocaleUtils.getLocale());
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a substring.
     */
    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validatePhoneNumber(String phoneNumber) {
        return Patterns.PHONE.matcher(phoneNumber).matches();
    }

    public static boolean validateUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static String ymdToFormatString(Context applContext, int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // m is 1-based, so m = 11 becomes Calendar month 10, which is November.
        c.set(y, m - 1, d, 0, 0, 0);
        return DateUtils.formatDateTime(applContext, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Accepts "yyyyMMdd" or forms with one non-digit separator between fields. For "2014-11-06", y
     * takes indices 0–3. The '-' at index 4 makes toInt return -1, so index moves to 5 and m is
     * "11". The '-' at 7 moves index to 8, and d is "06". For "20141106", no separators are
     * skipped, and the result is the same.
     */
    public static String ymdToFormatString(Context applContext, String ymdString) {
        // ex) 20141106
        Calendar c = Calendar.getInstance();
        int index = 0;
        String y = ymdString.substring(index, (index = index + 4));
        // skip a non-digit separator between fields, if any
        if (BDString.toInt(ymdString.substring(index, index + 1), -1) == -1)
            index += 1;
        String m = ymdString.substring(index, (index += 2));
        if (BDString.toInt(ymdString.substring(index, index + 1), -1) == -1)
            index += 1;
        String d = ymdString.substring(index, (index += 2));
        BDLog.writeFileI(TAG, "ymdToFormatString, ymd: " + ymdString + ", y: " + y + ", m: " + m + ", d: " + d);
        // As in the other overload, the month is shifted to Calendar's zero-based form and the
        // time is set to midnight.
        c.set(BDString.toInt(y), BDString.toInt(m) - 1, BDString.toInt(d), 0, 0, 0);
        return DateUtils.formatDateTime(applContext, c.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
