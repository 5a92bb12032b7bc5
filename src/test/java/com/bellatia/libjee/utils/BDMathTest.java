/*
 * Checks unit conversions in BDMath and BDUnit, degree-minute-second formatting and parsing, and
 * BDNumber comparison and compact number formatting. Some tests switch the default locale to
 * GERMANY to check decimal-comma handling. tearDown restores the locale captured when JUnit built
 * the test instance, which it does once per test.
 */
package com.bellatia.libjee.utils;

import static org.junit.Assert.*;

import com.bellatia.libjee.utils.BDUnit.CurrencyUnit;
import com.bellatia.libjee.utils.BDUnit.LengthUnit;
import com.bellatia.libjee.utils.BDUnit.WeightUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BDMathTest {
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void measuresConvert() {
        assertEquals(212, BDMath.convertCelsiusToFahrenheit(100), 1e-9);
        assertEquals(-40, BDMath.convertFahrenheitToCelsius(-40), 1e-9);
        // 5 ft 11 in is 71 in, and 71 × 0.0254 = 1.8034 m.
        assertEquals(1.8034, BDMath.ftInToMeter(5, 11), 1e-9);
        // 1 m is 39.370079 in, that is 3 ft and 3.370079 in.
        double[] ftIn = BDMath.meterToFtIn(1);
        assertEquals(3, ftIn[0], 0);
        assertEquals(3.370079, ftIn[1], 1e-6);
        // 10 m/s × 3.6 = 36 km/h.
        assertEquals(36, BDMath.msToKmh(10), 1e-5);
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.857.
        assertEquals(22.857, BDMath.getBmi(70, 1.75), 1e-3);
        // Compared through the reciprocal, since one metre is a tiny fraction of a mile.
        assertEquals(1609.344, 1 / BDMath.meterToMile(1), 1e-4);

        assertEquals(0.6096, BDUnit.convertLengthUnit(LengthUnit.FEET, LengthUnit.METERS, 2), 1e-9);
        assertEquals(2.54, BDUnit.convertLengthUnit(LengthUnit.INCHES, LengthUnit.CM, 1), 1e-9);
        assertEquals(1, BDUnit.convertLengthUnit(LengthUnit.CM, LengthUnit.INCHES, 2.54), 1e-5);
        // A null source unit gives 0 rather than an exception.
        assertEquals(0, BDUnit.convertLengthUnit(null, LengthUnit.CM, 5), 0);
        assertEquals(0.45359, BDUnit.convertWeightUnit(WeightUnit.LBS, WeightUnit.KG, 1), 1e-5);
        assertEquals(16, BDUnit.convertWeightUnit(WeightUnit.LBS, WeightUnit.OZ, 1), 1e-3);
        assertEquals("\u20ac", BDUnit.getCurrencySymbol(CurrencyUnit.EUR));
        // A null currency falls back to "$".
        assertEquals("$", BDUnit.getCurrencySymbol(null));
        // The label arrays are indexed by enum ordinal.
        assertEquals("WON (\u20a9)", BDUnit.getCurrencyUnits()[CurrencyUnit.WON.ordinal()]);
        assertEquals("lbs", BDUnit.getWeightUnits()[WeightUnit.LBS.ordinal()]);
        assertEquals("ft", BDUnit.getLengthShort(LengthUnit.FEET));
        assertEquals("1,234.5", BDUnit.toCurrencyFormat(1234.5));
    }

    @Test
    public void degreesMinutesSeconds() {
        // 0.999° is 59.94′, that is 59′ and 0.94 × 60 = 56.40″; the three-argument form drops the
        // spaces and, with 0, the decimals.
        assertEquals("8° 59′ 56.40″", BDMath.degreeToDMS(8.999));
        assertEquals("37°30′0″", BDMath.degreeToDMS(37.5, false, 0));
        // Only the degrees carry the sign.
        assertArrayEquals(new String[]{"-8", "30", "0"}, BDMath.degreeToDMSArray(-8.5));
        assertEquals(37.5, BDMath.DMSToDegree("37", "30", "0"), 1e-9);
        // minutes and seconds above 59 are clamped
        assertEquals(37 + 59 / 60.0 + 59 / 3600.0, BDMath.DMSToDegree("37", "75", "80"), 1e-9);
        // A comma decimal is accepted even outside German, and unparsable seconds count as 0.
        assertEquals(37 + 36.5 / 3600, BDMath.DMSToDegree("37", "0", "36,5"), 1e-9);
        assertEquals(37, BDMath.DMSToDegree("37", "0", "x"), 1e-9);
        Locale.setDefault(Locale.GERMANY);
        // Under GERMANY both "." and "," are read as the decimal separator.
        assertEquals(37 + 36.5 / 3600, BDMath.DMSToDegree("37", "0", "36.5"), 1e-9);
        assertEquals(37 + 36.5 / 3600, BDMath.DMSToDegree("37", "0", "36,5"), 1e-9);
    }

    @Test
    public void numbersCompareAndFormatGracefully() {
        assertEquals(-1, BDNumber.compare(1, 2));
        assertEquals(1, BDNumber.compare(5L, -5L));
        // 12345.67 keeps no decimals within 6 characters, and 1.239 rounds to 1.24.
        assertEquals("12345", BDNumber.gracefulDoubleFormat(12345.67, 6));
        assertEquals("1.24", BDNumber.gracefulDoubleFormat(1.239, 10));
        assertEquals("123", BDNumber.gracefulDoubleFormat(123456, 3));
        Locale.setDefault(Locale.GERMANY);
        assertEquals("12345", BDNumber.gracefulDoubleFormat(12345.67, 6));
        // Under GERMANY the decimal comma is used.
        assertEquals("1,5", BDNumber.gracefulDoubleFormat(1.5, 6));
    }
}
