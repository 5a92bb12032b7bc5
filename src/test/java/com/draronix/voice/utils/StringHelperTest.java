/*
 * Checks StringHelper under Robolectric: HTML stripping, email, phone and URL validation, and date
 * and timestamp formatting. Dates written with no separator, with dashes, with dots, or as
 * separate numbers must all format to the same text. The last test formats a timestamp once with
 * the default language, then sets Korean through SettingPref and formats it again.
 */
package com.draronix.voice.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.bellatia.libjee.utils.BDDate;
import com.draronix.voice.prefs.SettingPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {
    /**
     * Robolectric's application gives the helpers a working Context without a device.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void validatesAndStripsHtml() {
        assertEquals("a & b", StringHelper.htmlStringtoPlainString("<b>a</b> &amp; b"));
        assertTrue(StringHelper.validateEmail("me@example.com"));
        assertFalse(StringHelper.validateEmail("me@"));
        assertTrue(StringHelper.validatePhoneNumber("010-1234-5678"));
        assertFalse(StringHelper.validatePhoneNumber("call me"));
        assertTrue(StringHelper.validateUrl("https://example.com/a?b=c"));
        assertFalse(StringHelper.validateUrl("not a url"));
    }

    @Test
    public void datesReadWithOrWithoutSeparators() {
        String expected = "November 6, 2014";
        assertEquals(expected, StringHelper.ymdToFormatString(mContext, "20141106"));
        assertEquals(expected, StringHelper.ymdToFormatString(mContext, "2014-11-06"));
        assertEquals(expected, StringHelper.ymdToFormatString(mContext, "2014.11.06"));
        assertEquals(expected, StringHelper.ymdToFormatString(mContext, 2014, 11, 6));
    }

    @Test
    public void timeStampFollowsTheAppLanguage() {
        long time = new BDDate(2014, 11, 6, 9, 5, 0).getTimeInMillis();
        // Only the start is compared, so any text after the minutes is not checked.
        assertTrue(StringHelper.timeStampToFormatString(time).startsWith("Nov 6, 2014 (Thu), 9:05"));
        // The expected text on the next lines shows the formatter reading this stored setting.
        SettingPref.setLocale(mContext, "ko_KR");
        String ko = StringHelper.timeStampToFormatString(time);
        assertTrue(ko, ko.startsWith("2014. 11. 6. (목), "));
    }
}
