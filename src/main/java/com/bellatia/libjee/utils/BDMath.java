/*
 * Converts between decimal degrees and degree-minute-second text through Android's
 * Location.convert, and offers one-line unit conversions, body-fat and BMI formulas and a
 * time-seeded random number. The DMS helpers pass through a colon-separated "d:m:s" string:
 * DMSToDegree builds one from its three parts, while degreeToDMS formats the pieces that
 * degreeToDMSArray splits out of it. No state is kept between calls.
 */
package com.bellatia.libjee.utils;

import android.location.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class BDMath {

    /**
     * Degree and minute must be plain integers, or Integer.parseInt throws NumberFormatException;
     * an unparsable seconds string only prints a trace and leaves the seconds at 0.
     */
    public static double DMSToDegree(String degree, String minute, String second) {
        // The default locale's separator, like ',' and ' ', is rewritten to '.' so the
        // English-locale parser below reads "12,5" as 12.5.
        String separator = "" + (new DecimalFormatSymbols(Locale.getDefault())).getDecimalSeparator();
        String sec = second.replace(",", ".").replace(" ", ".").replace(separator, ".");
        int intDegree = Integer.parseInt(degree);
        int intMinute = Integer.parseInt(minute);

        // Minutes above 59 are clamped rather than rejected; the seconds are clamped the same way
        // below.
        if (intMinute > 59) {
            intMinute = 59;
        }

        double doubleSecond = 0;
        NumberFormat nf = DecimalFormat.
                getInstance(Locale.ENGLISH);

        try {
            Number number = nf.parse(sec); // 틀리면 Number 에서 에러 발생
            doubleSecond = number.doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (doubleSecond > 59) {
            doubleSecond = 59;
        }

        // The English locale keeps '.' for Location.convert; for example 37, 30 and "36" give
        // "37:30:36.00000", which converts to 37 + 30/60 + 36/3600 = 37.51.
        String DMS = String.format(Locale.ENGLISH, "%d:%d:%.5f", intDegree, intMinute, doubleSecond);
        return Location.convert(DMS);
    }

    /**
     * (˚˚C × 1.8) + 32 = ˚F
     */
    public static double convertCelsiusToFahrenheit(double celsius) {
        return celsius * 1.8 + 32;
    }

    /**
     * (˚˚F − 32) ÷ 1.8 = ˚C
     */
    public static double convertFahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) / 1.8;
    }

    /**
     * @return degree를 "8° 59′ 56.37″" 형식으로 반환
     */
    public static String degreeToDMS(double degree) {
        return degreeToDMS(degree, true, 2);
    }

    /**
     * maxFraction 0 or 1 gives that many decimal places for the seconds; every other value gives
     * two.
     */
    public static String degreeToDMS(double degree, boolean withSpace, int maxFraction) {
        String[] result = degreeToDMSArray(degree);
        double sec = 0.0;
        try {
            sec = Double.parseDouble(result[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String degreeFractionString;
        if (maxFraction == 0) {
            degreeFractionString = "0";
        } else if (maxFraction == 1) {
            degreeFractionString = "0.0";
        } else {
            degreeFractionString = "0.00";
        }

        // Seconds that round to 60 carry into the minutes, and 60 minutes into the degrees.
        DecimalFormat usFormat = new DecimalFormat(degreeFractionString, new DecimalFormatSymbols(Locale.US));
        // US symbols let Double.parseDouble read the rounded text. Example: 10.999999 splits into
        // 10, 59 and about 59.9964 seconds, which rounds to "60.00", so the seconds become 0, the
        // minutes 60 % 60 = 0 and the degrees 11, giving "11° 0′ 0.00″".
        if (Double.parseDouble(usFormat.format(sec)) >= 60) {
            sec = 0;
            int minutes = Integer.parseInt(result[1]) + 1;
            result[1] = String.valueOf(minutes % 60);
            if (minutes == 60) {
                int degrees = Math.abs(Integer.parseInt(result[0])) + 1;
                result[0] = (result[0].startsWith("-") ? "-" : "") + degrees;
            }
        }
        // The shown seconds use the default locale's symbols, so the separator can differ from the
        // US format used in the check above.
        return result[0] + "°" + (withSpace ? " " : "") + result[1] + "′" + (withSpace ? " " : "")
                + (new DecimalFormat(degreeFractionString).format(sec)) + "″";
    }

    /**
     * @return degree를 {"8", "59", "56.3704"} 형식으로 반환
     */
    public static String[] degreeToDMSArray(double degree) {
        // Rounds to at most eight decimal places through US-formatted text that Double.valueOf can
        // parse.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.########", symbols);
        degree = Double.valueOf(df.format(degree));

        // For negative input Location.convert puts the '-' only on the degrees, which is why
        // degreeToDMS checks result[0] for the sign.
        String DMSString = Location.convert(degree, Location.FORMAT_SECONDS);
        return DMSString.split(":");
    }

    public static double ftInToMeter(double feet, double inch) {
        return inToMeter(feet * 12 + inch);
    }

    /**
     * Navy tape formula in centimetres: height, waist, neck and hip are all in cm. A non-positive
     * log argument yields NaN or -Infinity rather than an exception.
     */
    public static double getBfp(boolean isMale, double height, double waist, double neck, double hip) {
        if (isMale) {
            return 86.010 * Math.log10(waist - neck) - 70.041 * Math.log10(height) + 30.30;
        } else {
            return 163.205 * Math.log10(waist + hip - neck) - 97.684 * Math.log10(height) - 104.912;
        }
    }

    public static double getBmi(double weight, double height) {
        return weight / (height * height);
    }

    public static double inToMeter(double inch) {
        return inch * 0.0254d;
    }

    public static double kgToLb(double kg) {
        return kg * 2.204623;
    }

    public static double lbToKg(double lb) {
        return lb * 0.453592;
    }

    public static double meterToFt(double meter) {
        return meter * 3.28083990d;
    }

    /**
     * Example: 1.8 m is about 70.87 in, giving 5 ft and about 10.87 in; the int cast truncates the
     * feet.
     */
    public static double[] meterToFtIn(double meter) {
        double in = meterToIn(meter);
        int ft = (int) (in / 12);
        return new double[] { ft, in - (ft * 12) };
    }

    public static double meterToIn(double meter) {
        return meter * 39.370079;
    }

    public static double meterToMile(double meter) {
        return meter * 0.000621371204033494;
    }

    public static double meterToYard(double meter) {
        return meter * 1.0936132669448853d;
    }

    public static float msToKmh(float ms) {
        return ms * 3.6f;
    }

    public static float msToMph(float ms) {
        return ms * 2.23693629205440000f;
    }

    public static int randInt() {
        Random rand = new Random();
        // Each call seeds a new Random with the current millisecond, so calls in the same
        // millisecond return the same value; negative draws are negated.
        rand.setSeed((new Date()).getTime());
        int r = rand.nextInt();
        return r < 0 ? r * -1 : r;
    }
}
