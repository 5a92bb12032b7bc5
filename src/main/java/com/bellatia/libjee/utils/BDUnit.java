/*
 * Converts lengths and weights between fixed units and supplies display strings for units and
 * currencies. Each conversion first turns the input into a base unit, centimetres for length and
 * grams for weight, and then scales that base value into the target, so each unit needs only one
 * factor in and one factor out. The label arrays list entries in enum declaration order, so an
 * index chosen from them matches the enum ordinal.
 */
package com.bellatia.libjee.utils;

import java.text.NumberFormat;

/**
 * 계산용 유닛은 항상 아래처럼 영어로만 하고
 * 표시할 때는 (BDUnit)getLengthShort() 등을 이용한다.
 */
public class BDUnit {

    public enum LengthUnit {
        CM,
        METERS,
        INCHES,
        FEET,
    }

    public enum WeightUnit {
        G,
        KG,
        LBS,
        OZ,
    }

    public enum CurrencyUnit {
        DOLLAR,
        EUR,
        WON,
        YEN,
        YUAN,
        POUND,
    }

    /**
     * Round trips are only approximate because the outward factors are rounded: 12 inches gives
     * 30.48 cm, then 30.48 × 0.032808 = 0.99998784 feet. A null unit on either side leaves the
     * result at 0.
     */
    public static double convertLengthUnit(LengthUnit from, LengthUnit to, double value) {
        double result = 0;
        double baseValue = 0;

        if (from == LengthUnit.CM) {
            baseValue = value;
        } else if (from == LengthUnit.METERS) {
            baseValue = value * 100;
        } else if (from == LengthUnit.INCHES) {
            baseValue = value * 2.54;
        } else if (from == LengthUnit.FEET) {
            baseValue = value * 30.48;
        }

        if (to == LengthUnit.CM) {
            result = baseValue;
        } else if (to == LengthUnit.METERS) {
            result = baseValue * 0.01;
        } else if (to == LengthUnit.INCHES) {
            result = baseValue * 0.393701;
        } else if (to == LengthUnit.FEET) {
            result = baseValue * 0.032808;
        }
        return result;
    }

    /**
     * Uses the same two-step scheme through grams: 1 LBS gives 453.59237 g, then × 0.035274 gives
     * about 15.99999 oz. A null unit on either side returns 0.
     */
    public static double convertWeightUnit(WeightUnit from, WeightUnit to, double value) {
        double result = 0;
        double baseValue = 0;

        if (from == WeightUnit.G) {
            baseValue = value;
        } else if (from == WeightUnit.KG) {
            baseValue = value * 1000;
        } else if (from == WeightUnit.LBS) {
            baseValue = value * 453.59237;
        } else if (from == WeightUnit.OZ) {
            baseValue = value * 28.349523;
        }

        if (to == WeightUnit.G) {
            result = baseValue;
        } else if (to == WeightUnit.KG) {
            result = baseValue * 0.001;
        } else if (to == WeightUnit.LBS) {
            result = baseValue * 0.002205;
        } else if (to == WeightUnit.OZ) {
            result = baseValue * 0.035274;
        }

        return result;
    }

    /**
     * Returns "$" when from is null; YEN and YUAN share one symbol.
     */
    public static String getCurrencySymbol(CurrencyUnit from) {
        String result = "$";
        if (from == CurrencyUnit.DOLLAR)
            result = "$";
        else if (from == CurrencyUnit.EUR)
            result = "\u20ac";
        else if (from == CurrencyUnit.WON)
            result = "\u20a9";
        else if (from == CurrencyUnit.YEN)
            result = "\u00a5";
        else if (from == CurrencyUnit.YUAN)
            result = "\u00a5";
        else if (from == CurrencyUnit.POUND)
            result = "\u00a3";

        return result;
    }

    public static CharSequence[] getCurrencyUnits() {
        return new CharSequence[]{
            CurrencyUnit.DOLLAR.toString() + " ($)",
            CurrencyUnit.EUR.toString() + " (\u20ac)",
            CurrencyUnit.WON.toString() + " (\u20a9)",
            CurrencyUnit.YEN.toString() + " (\u00a5)",
            CurrencyUnit.YUAN.toString() + " (\u00a5)",
            CurrencyUnit.POUND.toString() + " (\u00a3)",
        };
    }

    /**
     * Returns an empty string for a null unit.
     */
    public static String getLengthShort(LengthUnit from) {
        String result = "";

        if (from == LengthUnit.CM)
            result = "cm";
        else if (from == LengthUnit.METERS)
            result = "m";
        else if (from == LengthUnit.INCHES)
            result = "in";
        else if (from == LengthUnit.FEET)
            result = "ft";

        return result;
    }
    public static String getWeightShort(WeightUnit from) {
        String result = "";

        if (from == WeightUnit.G)
            result = "g";
        else if (from == WeightUnit.KG)
            result = "kg";
        else if (from == WeightUnit.LBS)
            result = "lbs";
        else if (from == WeightUnit.OZ)
            result = "oz";

        return result;
    }

    public static CharSequence[] getWeightUnits() {
        return new CharSequence[]{
            WeightUnit.G.toString().toLowerCase(),
            WeightUnit.KG.toString().toLowerCase(),
            WeightUnit.LBS.toString().toLowerCase(),
            WeightUnit.OZ.toString().toLowerCase(),
        };
    }

    /**
     * Formats with the default locale's number format and grouping, but with no currency symbol;
     * in a US locale 1234567.891 becomes "1,234,567.891", since that format keeps at most three
     * fraction digits.
     */
    public static String toCurrencyFormat(double price) {
        NumberFormat currencyInstance = NumberFormat.getInstance();
        currencyInstance.setGroupingUsed(true);

        return currencyInstance.format(price);
    }

}
