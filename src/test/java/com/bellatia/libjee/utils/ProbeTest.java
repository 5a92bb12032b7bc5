package com.bellatia.libjee.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    void p(String s, Object o) { System.out.println("PROBE " + s + " = [" + o + "]"); }
    @Test
    public void probe() throws Exception {
        try { p("fu1", com.draronix.voice.core.NumberUtils.formatUnitNumber(1.5e10)); } catch (Throwable t) { p("fu1", t); }
        p("fu2", com.draronix.voice.core.NumberUtils.formatUnitNumber(1.234e-7));
        p("fu3", com.draronix.voice.core.NumberUtils.formatUnitNumber(new java.math.BigDecimal("0.000001234")));
        p("fu4", com.draronix.voice.core.NumberUtils.formatUnitNumber(new java.math.BigDecimal("0.00000000001")));
        p("order", java.util.Arrays.toString(BDDate.getSystemDateFormatOrder(RuntimeEnvironment.getApplication())));
        p("locale", Locale.getDefault());
        BDTick t = new BDTick("x"); t.start(); org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1500)); t.lap();
        p("tick", t.totalTime());
        p("ymd", com.draronix.voice.utils.StringHelper.ymdToFormatString(RuntimeEnvironment.getApplication(), "20141106"));
        BDDate d = new BDDate(2014, 11, 6, 9, 5, 0);
        p("ts", com.draronix.voice.utils.StringHelper.timeStampToFormatString(d.getTimeInMillis()));
        p("ver", BDSystem.getVersion(RuntimeEnvironment.getApplication()));
        p("install", BDSystem.getFirstInstallTime(RuntimeEnvironment.getApplication()));
        p("dms", BDMath.degreeToDMS(8.999));
        p("cur", com.draronix.voice.core.NumberUtils.decimalToCurrencyFormat(12.5));
        Locale.setDefault(Locale.GERMANY);
        p("dmsde", BDMath.DMSToDegree("37", "30", "36.5"));
        p("gdf", BDNumber.gracefulDoubleFormat(12345.67, 6));
        Locale.setDefault(Locale.US);
    }
    @Test @Config(qualifiers = "ko")
    public void probeKo() throws Exception {
        p("locale", Locale.getDefault());
        p("order", java.util.Arrays.toString(BDDate.getSystemDateFormatOrder(RuntimeEnvironment.getApplication())));
    }
}
