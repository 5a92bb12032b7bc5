/*
 * Compares ints and longs with the platform compare methods when Device.GTE_KIT is set and with an
 * equal -1/0/1 ternary otherwise, and trims a two-decimal number string to a length.
 */
package com.bellatia.libjee.utils;

import java.text.DecimalFormat;

public class BDNumber {
    private static final String TAG = "BDNumber";

    public static int compare(int x, int y) {
        if (Device.GTE_KIT) {
            return Integer.compare(x, y);
        } else {
            return (x < y) ? -1 : ((x == y) ? 0 : 1);
        }
    }

    public static int compare(long x, long y) {
        if (Device.GTE_KIT) {
            return Long.compare(x, y);
        } else {
            return (x < y) ? -1 : ((x == y) ? 0 : 1);
        }
    }

    public static String gracefulDoubleFormat(double number, int maxLength) {
        DecimalFormat df = new DecimalFormat("#.##");
        String resultString = df.format(number);

        // Truncation cuts characters without rounding and drops a dangling separator: 1234.567
        // formats as "1234.57" and with maxLength 5 becomes "1234".
        if (resultString.length() > maxLength) {
            resultString = resultString.substring(0, maxLength);
            if (resultString.endsWith(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
                resultString = resultString.substring(0, maxLength - 1);
            }
        }

        return resultString;
    }


}
