/*
 * Tests NumberUtils formatting, parsing, operator detection, rounding, digit fitting and ordinal
 * classes, some under Korean, German and Dutch default locales. Assertions made before any
 * setDefault call expect ',' grouping, '.' decimals and '$'. mLocale captures the default for each
 * test instance and tearDown restores it, so a locale set in one test never leaks into the next.
 */
package com.draronix.voice.core;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void formatsNumbersAndCurrency() {
        // Trailing zeros are stripped, giving "1,234.5". Passing true keeps two places, giving
        // "1,234.50", yet zero still prints as plain "0".
        assertEquals("1,234.5", NumberUtils.doubleToFormattedStringStripZeros(1234.5, 2));
        assertEquals("1,234.50", NumberUtils.doubleToFormattedStringStripZeros(1234.5, 2, true));
        assertEquals("0", NumberUtils.doubleToFormattedStringStripZeros(0, 2, true));
        assertEquals("3", NumberUtils.doubleToString(3.0));
        assertEquals("2.5", NumberUtils.doubleToString(2.5));
        // Both results keep nine digits in all: 6 + 3 for 123,456.789 and 4 + 5 for 1,234.56789. A
        // tiny BigDecimal collapses to "0", and NaN gives "".
        assertEquals("123,456.789", NumberUtils.formatUnitNumber(123456.78912));
        assertEquals("1,234.56789", NumberUtils.formatUnitNumber(1234.567891));
        assertEquals("", NumberUtils.formatUnitNumber(Double.NaN));
        assertEquals("1,234.56789", NumberUtils.formatUnitNumber(new BigDecimal("1234.5678900")));
        assertEquals("0", NumberUtils.formatUnitNumber(new BigDecimal("0.00000000001")));
        assertEquals("1,234.05", NumberUtils.getFormattedNumber("1234.05"));
        assertEquals("-0.5", NumberUtils.getFormattedNumber("-0.5"));
        assertEquals("0.5", NumberUtils.getFormattedNumber(".5"));
        assertEquals("0.5", NumberUtils.getFormattedNumber(".5", false));
        assertEquals("", NumberUtils.getFormattedNumber("Infinity", false));
        assertEquals("", NumberUtils.getFormattedNumber("abc"));
        assertEquals("2.35", NumberUtils.getFormattedNumber("2.345", 2));
        assertEquals("1,000.00", NumberUtils.getFormattedNumber("1000", 2));
        // Large or tiny values switch to a mantissa rounded to eight digits, 1.2345679, with the
        // exponent in HTML superscript, 16 here and -12 below.
        assertEquals("1.2345679×10<sup><small><small>16</small></small></sup>", NumberUtils.getFormattedNumber("12345678901234567", true));
        assertEquals("1.23×10<sup><small><small>-12</small></small></sup>", NumberUtils.getFormattedNumber("0.00000000000123", true));
        // A trailing decimal point is kept, so a number still being typed shows as entered.
        assertEquals("12.", NumberUtils.getFormattedNumber("12.", true));
        assertEquals("-3.05", NumberUtils.getFormattedNumber("-3.05", true));

        assertEquals("$12.5", NumberUtils.decimalToCurrencyFormat(12.5));
        assertEquals(2, NumberUtils.getCurrencyAfterDotLength());
        Locale.setDefault(Locale.KOREA);
        // Under the Korean locale the won sign follows the number and no decimals are used, which
        // is why the after-dot length becomes 0.
        assertEquals("1,234원", NumberUtils.decimalToCurrencyFormat("1234", 0));
        assertEquals(0, NumberUtils.getCurrencyAfterDotLength());
        Locale.setDefault(Locale.GERMANY);
        // the plain form keeps '.' whatever the locale
        assertEquals("1.23", NumberUtils.doubleToStringStripZeros(1.2300));
    }

    @Test
    public void parsesAndRecognisesInput() {
        // Parsing follows the default locale: "1,234.5" here, and "1.234,5" once GERMANY is set,
        // both give 1234.5.
        assertEquals(1234.5, NumberUtils.parseDouble("1,234.5", 0), 0);
        // Unparsable or empty input returns the given fallback, and a null string gives 0.
        assertEquals(7, NumberUtils.parseDouble("x", 7), 0);
        assertEquals(7, NumberUtils.parseDouble("", 7), 0);
        assertEquals(0, NumberUtils.stringToDouble(null), 0);
        Locale.setDefault(Locale.GERMANY);
        assertEquals(1234.5, NumberUtils.parseDouble("1.234,5", 0), 0);
        assertEquals(3, NumberUtils.parseInt("x", 3));
        assertEquals(4L, NumberUtils.parseLong("4", 3));
        // The locale is still GERMANY here, yet "1,2" is not a number while the exponent form
        // "1e3" is.
        assertTrue(NumberUtils.isNumber("1e3"));
        assertFalse(NumberUtils.isNumber("1,2"));
        // A leading minus is a sign, not an operator, but "-5*2" still has '*'.
        assertFalse(NumberUtils.hasOperator("-5"));
        assertTrue(NumberUtils.hasOperator("5-3"));
        assertTrue(NumberUtils.hasOperator("-5*2"));
        assertTrue(NumberUtils.endsWithOperator("5/"));
        assertFalse(NumberUtils.endsWithOperator("5"));
        assertArrayEquals(new String[]{"5", ""}, NumberUtils.tokenizer(".5", ".", 2));
        // Leading zeros go and trailing ones stay, and empty input becomes "0".
        assertEquals("7.50", NumberUtils.trimLeadingZeros("007.50"));
        assertEquals("0", NumberUtils.trimLeadingZeros(""));
        assertEquals(0, NumberUtils.getLengthAfterDecimalPoint(2.0));
        assertEquals(2, NumberUtils.getLengthAfterDecimalPoint(2.25));
    }

    @Test
    public void roundsFitsAndOrdinals() {
        // the double's exact binary value is just under 2.675
        assertEquals(2.67, NumberUtils.round(2.675, 2), 0);
        // -2.5 becomes -3, so halves round away from zero; half-even rounding would give -2, and
        // Math.round would also give -2.
        assertEquals(-3, NumberUtils.round(-2.5, 0), 0);
        assertEquals(new BigDecimal("1.24"), NumberUtils.round(new BigDecimal("1.235"), 2));
        // BigDecimal equality also compares scale, so rounding 1.2 to three places keeps scale 1
        // instead of padding to 1.200.
        assertEquals(new BigDecimal("1.2"), NumberUtils.round(new BigDecimal("1.2"), 3));
        assertEquals(new BigDecimal("-1.24"), NumberUtils.round(new BigDecimal("-1.236"), 2));
        // The third argument caps the integer digits and keeps the last ones, so 123456 with 3
        // gives 456. The fourth rounds the fraction, so 1.2355 gives 1.24. The sign is kept, and a
        // leading separator gains a 0.
        assertEquals("1.23", NumberUtils.getFitNumber("1.2345", ".", 5, 2));
        assertEquals("1.24", NumberUtils.getFitNumber("1.2355", ".", 5, 2));
        assertEquals("456", NumberUtils.getFitNumber("123456", ".", 3, 2));
        assertEquals("12.5", NumberUtils.getFitNumber("12.5", ".", 5, 2));
        assertEquals("-1.24", NumberUtils.getFitNumber("-1.236", ".", 5, 2));
        assertEquals("-456.79", NumberUtils.getFitNumber("-123456.789", ".", 3, 2));
        assertEquals("1,24", NumberUtils.getFitNumber("1,2355", ",", 5, 2));
        assertEquals("0.5", NumberUtils.getFitNumber(".5", ".", 5, 2));

        // Numbers 1 to 4 give classes 1 to 4. 11 and 12 give 4 although they end in 1 and 2, while
        // 21 and 111 give 1.
        int[] expected = {1, 2, 3, 4, 4, 4, 1, 1};
        int[] nums = {1, 2, 3, 4, 11, 12, 21, 111};
        for (int i = 0; i < nums.length; i++) {
            assertEquals("ordinal of " + nums[i], expected[i], NumberUtils.getOrdinalType(nums[i]));
        }
        // Under Dutch the classes differ: 8 and 20 give 1 and 3 gives 2.
        Locale.setDefault(new Locale("nl"));
        assertEquals(1, NumberUtils.getOrdinalType(8));
        assertEquals(2, NumberUtils.getOrdinalType(3));
        assertEquals(1, NumberUtils.getOrdinalType(20));
    }
}
