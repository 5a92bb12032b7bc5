/*
 * Robolectric tests for BDSystem's version comparison, package and install-time queries, and its
 * locale, currency, country and time-zone lookups, plus BDTick timing and AnimationMgr's bounce
 * animation. Some tests change the JVM-wide default Locale and TimeZone, so the fields capture
 * both and tearDown restores them after every test. Without that, later tests would inherit a
 * Korean locale or an offset zone.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BDSystemTest {
    @Rule public TemporaryFolder mTmp = new TemporaryFolder();
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test method, so this captures the default before any
     * test body has changed it.
     */
    private final Locale mLocale = Locale.getDefault();
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        TimeZone.setDefault(mZone);
    }

    @Test
    public void versionsAndInstallTimes() throws Exception {
        assertEquals(0, BDSystem.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, BDSystem.compareVersion("1.2", "1.2.1"));
        assertEquals(1, BDSystem.compareVersion("1.10", "1.9"));
        // The assertion expects 0 here even though 1.3 is higher, so a part that is not a plain
        // number yields 0 rather than an ordering.
        assertEquals(0, BDSystem.compareVersion("1.2a", "1.3"));
        // The version name and version code are joined with the code in parentheses, so name
        // "1.0.0" and code 1 give "1.0.0(1)".
        assertEquals("1.0.0(1)", BDSystem.getVersion(mContext));
        assertEquals("1.0.0", PConstants.appVersion());
        assertEquals(1, PConstants.appVersionCode());
        assertTrue(BDSystem.isAppInstalled(mContext, mContext.getPackageName()));
        assertFalse(BDSystem.isAppInstalled(mContext, "no.such.app"));
        // An unknown package gives 0 instead of throwing.
        assertEquals(0, BDSystem.getFirstInstallTime(mContext, "no.such.app"));

        // the package manager's time wins; without it, the APK file's time is used
        PackageInfo info = shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName());
        File apk = mTmp.newFile("app.apk");
        // The APK's modification time is set apart from the package manager's time, so each
        // assertion shows which of the two sources answered.
        apk.setLastModified(1_500_000_000_000L);
        info.applicationInfo.sourceDir = apk.getPath();
        info.firstInstallTime = 1_600_000_000_000L;
        assertEquals(1_600_000_000_000L, BDSystem.getFirstInstallTime(mContext));
        // A zero firstInstallTime counts as missing, so the file's 1_500_000_000_000 is returned.
        info.firstInstallTime = 0;
        assertEquals(1_500_000_000_000L, BDSystem.getFirstInstallTime(mContext));
    }

    @Test
    public void localeCurrencyCountryAndZone() {
        Locale.setDefault(Locale.KOREA);
        assertTrue(BDSystem.isKorean());
        assertEquals("ko", BDSystem.getCurrentLangCode());
        assertEquals("KR", BDSystem.getCountryCode());
        assertEquals("KRW", BDSystem.getCurrency().getCurrencyCode());
        // A language-only locale has no country, and the assertion expects USD as the fallback.
        Locale.setDefault(new Locale("en"));
        assertEquals("USD", BDSystem.getCurrency().getCurrencyCode());

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("JP");
        assertEquals("jp", BDSystem.getUserCountry(mContext));
        // Once a SIM country is set it wins over the network country, and the result is
        // lower-cased, so "KR" gives "kr".
        shadowOf(tm).setSimCountryIso("KR");
        assertEquals("kr", BDSystem.getUserCountry(mContext));

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // The half hour is dropped toward zero: +05:30 gives 5 and -03:30 gives -3, where flooring
        // would give -4.
        assertEquals(5, BDSystem.getTimeZone());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        assertEquals(-3, BDSystem.getTimeZone());
    }

    @Test
    public void tickMeasuresLapsAndTotal() throws Exception {
        BDTick tick = new BDTick("test", "post");
        tick.start();
        Thread.sleep(40);
        tick.lap();
        Thread.sleep(40);
        tick.lapLogTime();
        // Sleeps only guarantee a lower bound, so only >= is checked. Times are float seconds,
        // with the lap measured from lap() and the total from start().
        assertTrue(tick.lapTime() >= 0.04f);
        assertTrue(tick.totalTime() >= 0.08f);
        assertTrue(tick.totalTime() > tick.lapTime());
    }

    /**
     * Index 0 of the matrix values is the X scale after the set is applied at the given time.
     */
    private static float scaleAt(AnimationSet set, long time) {
        Transformation t = new Transformation();
        set.getTransformation(time, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return v[0];
    }

    @Test
    public void bounceGrowsThenReturnsToTheOriginalScale() {
        AnimationSet set = AnimationMgr.getBounceAnimation(2f, 1.5f);
        // Sizes are given so the scale has dimensions to pivot on, and start time 0 makes the
        // times passed to scaleAt offsets from the start.
        set.initialize(100, 100, 100, 100);
        set.setStartTime(0);
        // With 200 ms in all, the scale grows from 2 to 2 × 1.5 = 3 at the midpoint and comes back
        // to 2 at the end.
        assertEquals(200, set.computeDurationHint());
        assertEquals(2f, scaleAt(set, 0), 1e-4f);
        assertEquals(3f, scaleAt(set, 100), 1e-4f);
        assertEquals(2f, scaleAt(set, 200), 1e-4f);
    }
}
