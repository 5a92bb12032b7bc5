/*
 * Formats numbers for display and parses displayed text back into numbers. It also has helpers
 * that spot arithmetic operators in an expression string and sort ordinals into numbered classes.
 * Double, string and BigDecimal inputs go through DecimalFormat or NumberFormat patterns built on
 * the fly, so grouping and decimal symbols follow the default locale unless a method pins English
 * symbols. Several methods split text with tokenizer into an integer part and a fraction part, and
 * the string formatters first pass their input through isNumber. Currency formatting adds a prefix
 * or suffix from getMyCurrency, and string input is parsed through parseDouble's fallback
 * attempts. No mutable state is kept, so the methods can be called in any order.
 */
package com.draronix.voice.core;

import android.content.Context;

import com.draronix.voice.common.BDLog;
import com.draronix.voice.utils.Application;
import com.bellatia.libjee.utils.BDSystem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.StringTokenizer;

public final class NumberUtils {
    private static final String TAG = "NumberUtils";

    public static String decimalToCurrencyFormat(double amount) {
        // The digit limit is the length of the double's printed text. For example, 12.5 prints as
        // "12.5", which allows up to four fraction digits.
        int afterComma = String.valueOf(amount).length();
        return decimalToCurrencyFormat(amount, afterComma);
    }

    public static String decimalToCurrencyFormat(double amount, int numberAfterComma) {
        return decimalToCurrencyFormat(amount, numberAfterComma, false);
    }

    public static String decimalToCurrencyFormat(double amount, int numberAfterComma, boolean forceZeroPadding) {
        String formattedStr = doubleToFormattedStringStripZeros(amount, numberAfterComma, forceZeroPadding);
        // Index 0 is a prefix and index 1 a suffix. For KRW the prefix is empty, so 1000.0 with
        // zero fraction digits becomes "1,000원" in an English locale.
        String[] myCurrency = getMyCurrency(Application.context());
        return myCurrency[0] + formattedStr + myCurrency[1];
    }

    public static String decimalToCurrencyFormat(String str) {
        // The whole text length is the fraction digit limit, so "3.14" allows four digits. The
        // text is parsed only afterwards.
        int afterComma = str.length();
        return decimalToCurrencyFormat(str, afterComma);
    }

    public static String decimalToCurrencyFormat(String str, int numberAfterComma) {
        return decimalToCurrencyFormat(str, numberAfterComma, false);
    }

    public static String decimalToCurrencyFormat(String str, int numberAfterComma, boolean forceZeroPadding) {
        // Text that is null, or that fails all of parseDouble's attempts, becomes 0, so bad input
        // is shown as a zero amount.
        double amount = stringToDouble(str);
        return decimalToCurrencyFormat(amount, numberAfterComma, forceZeroPadding);
    }

    public static String doubleToFormattedStringStripZeros(double number) {
        int afterComma = String.valueOf(number).length();
        return doubleToFormattedStringStripZeros(number, afterComma);
    }

    public static String doubleToFormattedStringStripZeros(double number, int numberAfterComma) {
        return doubleToFormattedStringStripZeros(number, numberAfterComma, false);
    }

    public static String doubleToFormattedStringStripZeros(double number, int numberAfterComma, boolean forceZeroPadding) {
        // The pattern gets numberAfterComma optional (#) or required (0) fraction places after a
        // grouped integer part. With 3 places it is "#,###.###", so 1234.5 becomes "1,234.5", or
        // "1,234.500" with forceZeroPadding.
        String pattern = "#,###";
        // Zero keeps the bare integer pattern, so it never gets padded fraction zeros, even when
        // forceZeroPadding is set.
        if (number != 0d) {
            for (int i = 0; i < numberAfterComma; i++) {
                if (i == 0) {
                    pattern += ".";
                }

                if (forceZeroPadding) {
                    pattern += "0";
                } else {
                    pattern += "#";
                }
            }
        }
        // The pattern-only constructor uses the default locale's symbols, and DecimalFormat rounds
        // excess digits half-even.
        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(number);
    }

    public static String doubleToString(double d) {
        // Whole values print without a fraction: 3.0 gives "3" and 3.5 gives "3.5". For values
        // outside the long range the cast saturates and the equality test fails, so 1e19 prints as
        // "1.0E19".
        long longVal = (long)d;
        if (d == longVal) {
            return String.format("%d", longVal);
        } else {
            return String.format("%s", d);
        }
    }

    public static String doubleToStringStripZeros(double number) {
        int afterComma = String.valueOf(number).length();
        return doubleToStringStripZeros(number, afterComma);
    }

    public static String doubleToStringStripZeros(double number, int numberAfterComma) {
        String pattern = "#";
        for (int i = 0; i < numberAfterComma; i++) {
            if (i == 0) {
                pattern += ".";
            }
            pattern += "#";
        }
        // English symbols and no grouping give a plain '.' decimal point in every locale, e.g.
        // 1234.50 gives "1234.5".
        DecimalFormat format = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ENGLISH));
        return format.format(number);
    }

    public static boolean endsWithOperator(String expression) {
        // Text of one character never counts, so a lone "-" typed as a sign returns false while
        // "5-" returns true.
        return expression.length() > 1 && (expression.endsWith("+") || expression.endsWith("-") || expression.endsWith("*") || expression.endsWith("/"));
    }

    public static String formatUnitNumber(double amount) {
        // NaN yields an empty string instead of DecimalFormat's NaN symbol.
        if (Double.isNaN(amount)) {
            return "";
        }

        DecimalFormat unitFormat;
        // From 1000 upward, each extra integer digit costs one fraction digit, keeping about nine
        // significant digits. For example, 1234.56789 keeps five places, 1234567.891 keeps two,
        // and from 100 million no fraction is shown. Negative values never enter this branch, so
        // -5000 takes the last pattern.
        if (amount >= 1000) {
            // At ten billion and above the output switches to scientific notation with four
            // mantissa fraction digits.
            if (amount >= 10_000_000_000D) {
                unitFormat = new DecimalFormat("#.0000E+0");
            } else if (amount >= 100_000_000D) {
                unitFormat = new DecimalFormat("#,###");
            } else if (amount >= 10_000_000D) {
                unitFormat = new DecimalFormat("#,###.#");
            } else if (amount >= 1_000_000D) {
                unitFormat = new DecimalFormat("#,###.##");
            } else if (amount >= 100_000D) {
                unitFormat = new DecimalFormat("#,###.###");
            } else if (amount >= 10_000D) {
                unitFormat = new DecimalFormat("#,###.####");
            } else {
                unitFormat = new DecimalFormat("#,###.#####");
            }
        } else if (amount < 1e-6 && amount > -1e-6 && amount != 0) {
            unitFormat = new DecimalFormat("#.0####E0");
        } else {
            unitFormat = new DecimalFormat("#,###.######");
        }
        return unitFormat.format(amount);
    }

    public static String formatUnitNumber(BigDecimal amount) {
        DecimalFormat unitFormat;
        // Trailing zeros are stripped before comparing and formatting, so "1000.00" and "1E+3"
        // fall into the same tier.
        BigDecimal stripped = amount.stripTrailingZeros();
        if (stripped.compareTo(new BigDecimal("1000")) >= 0) {
            if (stripped.compareTo(new BigDecimal("10000000000")) >= 0) {
                unitFormat = new DecimalFormat("#.0000E+0");
            } else if (stripped.compareTo(new BigDecimal("100000000")) >= 0) {
                unitFormat = new DecimalFormat("#,###");
            } else if (stripped.compareTo(new BigDecimal("10000000")) >= 0) {
                unitFormat = new DecimalFormat("#,###.#");
            } else if (stripped.compareTo(new BigDecimal("1000000")) >= 0) {
                unitFormat = new DecimalFormat("#,###.##");
            } else if (stripped.compareTo(new BigDecimal("100000")) >= 0) {
                unitFormat = new DecimalFormat("#,###.###");
            } else if (stripped.compareTo(new BigDecimal("10000")) >= 0) {
                unitFormat = new DecimalFormat("#,###.####");
            } else {
                unitFormat = new DecimalFormat("#,###.#####");
            }
        } else {
            // Below 1000, including every negative value, the plain fraction digits decide the
            // pattern. Tokenizer returns an empty fraction for whole numbers, and those take the
            // seven-place pattern.
            String[] split = tokenizer(stripped.toPlainString(), ".", 2);
            // More than seven fraction digits starting with five zeros switch to scientific form,
            // e.g. 0.000001234; 0.0000012 has only seven digits and stays plain. With ten or more
            // leading zeros the seven-place pattern is used, which rounds such a value to zero.
            if (split[1].length() > 7 && split[1].startsWith("00000")) {
                if (split[1].startsWith("0000000000")) {
                    unitFormat = new DecimalFormat("#,###.#######");
                } else {
                    unitFormat = new DecimalFormat("#.0####E0");
                }
            } else {
                unitFormat = new DecimalFormat("#,###.#######");
            }
        }

        return unitFormat.format(stripped);
    }

    public static int getCurrencyAfterDotLength() {
        String[] myCurrency = getMyCurrency(Application.context());
        int afterDotLength = 0;
        // The loop scans the prefix, then the suffix. The first one containing any listed sign
        // ends the loop with 0; otherwise the result is 2. For KRW the empty prefix first sets 2,
        // then the "원" suffix resets it to 0. CNY's "元" is not in the list, so it gets 2.
        for (String str : myCurrency) {
            if (str.contains("원") || str.contains("￦") || str.contains("¥") || str.contains("円") || str.contains("圓") || str.contains("₫")) {
                afterDotLength = 0;
                break;
            } else {
                afterDotLength = 2;
            }
        }
        return afterDotLength;
    }

    public static String getDecimalSeparator() {
        // The default locale is read on each call, so a German locale gives ",".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        return "" + symbols.getDecimalSeparator();
    }

    public static String getFitNumber(final String strNumber, final String delim, final int maxLength, final int maxDotLength) {
        String result;
        // A number starting with the separator gets a leading "0", because tokenizer drops empty
        // tokens and ".5" would otherwise put "5" in the integer slot. Only the first two pieces
        // are kept.
        String[] split = tokenizer(strNumber.startsWith(delim) ? "0" + strNumber : strNumber, delim, 2);
        // Keeps only the last maxLength integer digits, dropping the leading ones but not the sign.
        if (split[0].length() > maxLength) {
            // The sign counts toward the length check but is added back afterwards: "-1234" with
            // maxLength 3 becomes "-234".
            result = split[0] = (split[0].startsWith("-") ? "-" : "") + split[0].substring(split[0].length() - maxLength, split[0].length());
        } else {
            result = split[0];
        }

        if (split[1].length() > 0) {
            result += delim;
            // The rounding can carry into the integer part: "9.96" with maxDotLength 1 becomes 9.9
            // plus 0.1 and is returned as "10.0".
            if (split[1].length() > maxDotLength) {
                // Keeps the first maxDotLength fraction digits and rounds half up by looking only
                // at the next digit. Example: "1.2345" with maxDotLength 2 gives 1.23, since the
                // third digit '4' is below 5.
                BigDecimal truncated = new BigDecimal(split[0] + '.' + split[1].substring(0, maxDotLength));
                // The step takes the number's sign, so a negative number is moved away from zero.
                return ((Integer.parseInt("" + split[1].charAt(maxDotLength)) >= 5) ? truncated.add(new BigDecimal(split[0].startsWith("-") ? "-1" : "1").movePointLeft(maxDotLength)) : truncated).toPlainString().replace(".", delim);
            } else {
                // Fractions no longer than maxDotLength are copied unchanged, so trailing zeros
                // such as in "1.50" stay.
                result += split[1];
            }
        }

        return result;
    }

    /**
     * Groups the integer part by locale and appends the fraction digits exactly as entered. In an
     * English locale "1234.050" gives "1,234.050" and "1234." gives "1,234.".
     */
    public static String getFormattedNumber(String numStr) {
        String result = "";
        if (numStr == null || numStr.length() == 0) {
            return result;
        }

        // A bare negative zero is returned unchanged, since formatting BigDecimal zero would drop
        // the sign.
        if (numStr.equals("-0")) {
            return numStr;
        }

        if (!isNumber(numStr)) {
            return "";
        }

        // isNumber only accepts '.' as the decimal point, so text with a fraction always splits on
        // '.' here.
        String dot = numStr.contains(".") ? "." : getDecimalSeparator();
        NumberFormat originFormat = NumberFormat.getInstance();
        originFormat.setMaximumFractionDigits(3);
        String[] parts = tokenizer(numStr.startsWith(dot) ? "0" + numStr : numStr, dot, 2);
        BigDecimal decimal;
        try {
            decimal = new BigDecimal(parts[0]);
        } catch (NumberFormatException e) {
            return result;
        }
        // keep the sign of a negative zero integer part, e.g. "-0.5"
        if (decimal.equals(BigDecimal.ZERO) && parts[0].charAt(0) == '-') {
            result = "-";
        }
        // The integer part has no fraction, so the three-digit fraction limit has no effect and
        // only locale grouping is applied.
        result += originFormat.format(decimal);
        if (numStr.contains(".")) {
            result += getDecimalSeparator();
            if (parts[1].length() > 0) {
                NumberFormat dotFormat = NumberFormat.getInstance();
                // Setting the minimum integer digits to the fraction length keeps leading zeros:
                // "050", parsed as 50, prints back as "050".
                dotFormat.setMinimumIntegerDigits(parts[1].length());
                dotFormat.setGroupingUsed(false);
                result += dotFormat.format(new BigDecimal(parts[1]));
            }
        }
        return result;
    }

    public static String getFormattedNumber(String numStr, int precisionScale) {
        if (numStr == null || numStr.length() == 0) {
            return "";
        }

        if (numStr.equals("-0")) {
            return numStr;
        }

        if (isNumber(numStr)) {
            BigDecimal decimal;
            try {
                decimal = new BigDecimal(numStr);
            } catch (Exception e) {
                e.printStackTrace();
                decimal = BigDecimal.ZERO;
            }

            // Pads or rounds to exactly precisionScale fraction digits with HALF_UP and always
            // prints at least one integer digit. For example, "1234.5678" with 2 gives "1,234.57",
            // and ".5" with 0 gives "1".
            String pattern = "#,##0";
            for (int i = 0; i < precisionScale; i++) {
                if (i == 0) {
                    pattern += ".";
                }
                pattern += "0";
            }

            DecimalFormat df = new DecimalFormat(pattern);
            df.setRoundingMode(RoundingMode.HALF_UP);
            return df.format(decimal);
        }

        return "";
    }

    /**
     * <b>getFormattedNumber</b>
     *
     * @param numStr  formatted String 으로 변환할 숫자 String
     * @param bCheckE bCheckE 가 true 일 경우, 입력된 수를 변환할 때, 10의 지수를 이용한다
     * @return 포멧팅된 String
     */
    public static String getFormattedNumber(String numStr, boolean bCheckE) {
        String result = "";
        if (numStr == null || numStr.length() == 0) {
            return result;
        }

        if (numStr.equals("-0")) {
            return numStr;
        }

        if (!isNumber(numStr)) {
            return "";
        }

        if (bCheckE) {
            BigDecimal decimal;
            try {
                decimal = new BigDecimal(numStr);
            } catch (Exception e) {
                return BigDecimal.ZERO.toPlainString();
            }

            // Counts integer digits for magnitudes of one or more, and gives zero or less below
            // one. 123.45 has precision 5 and scale 2, giving 3; 0.00123 gives 3 - 5 = -2.
            int precision = decimal.precision() - decimal.scale();
            int scale = (decimal.scale() > 0) ? decimal.scale() : 0;
            int expInt = 1;
            // More than fifteen integer digits become a mantissa times a power of ten.
            // 1234567890123456789 gets exponent 18 and mantissa 1.2345679 after rounding to seven
            // places.
            if (precision > 15) {
                expInt = precision - 1;
                decimal = decimal.movePointLeft(expInt);
                if (expInt > 10) {
                    decimal = decimal.setScale(7, RoundingMode.HALF_UP).stripTrailingZeros();
                }

                // A one-digit mantissa gets one shown fraction digit, so ten to the fifteenth ends
                // as 1.0 rather than 1.
                if (decimal.precision() == 1) {
                    decimal = decimal.setScale(1);
                }
                BDLog.i(TAG, "getFormattedNumber result: " + decimal.toString() + "×10^" + expInt);
            } else if (scale > 10) {
                // With integer digits, expLength is the fraction room left within fourteen digits,
                // capped at ten: 123.456789012345 keeps 123.4567890123. Without integer digits it
                // counts the zeros after the point plus one, so 0.00000000000123 gives 12.
                int expLength = precision > 0 ? 15 - precision - 1 : decimal.scale() - decimal.precision() + 1;
                if (precision > 0) {
                    decimal = decimal.setScale(Math.min(expLength, 10), RoundingMode.HALF_UP);
                    BDLog.writeFileI(TAG, "precision: " + decimal.precision());
                    numStr = decimal.toPlainString();
                } else {
                    // Beyond ten, the point moves right to one leading digit and the exponent is
                    // negative, so 0.00000000000123 becomes 1.23 with exponent -12. Otherwise the
                    // value is rounded to ten places and kept plain.
                    if (expLength > 10) {
                        decimal = decimal.movePointRight(decimal.scale() - decimal.precision() + 1);
                        decimal = decimal.setScale(7, RoundingMode.HALF_UP).stripTrailingZeros();
                        if (decimal.scale() == 0) {
                            decimal = decimal.setScale(1);
                        }
                        expInt = -expLength;
                    } else {
                        decimal = decimal.setScale(10, RoundingMode.HALF_UP).stripTrailingZeros();
                        numStr = decimal.toPlainString();
                    }
                }
            }
            // The exponent is set only in the two scientific cases, where it is at least 15 or at
            // most -11, so 1 marks "no exponent". With an exponent, the result is markup that
            // shows it as a superscript.
            if (expInt != 1) {
                return decimal.toString() + "×10<sup>" + "<small><small>" + expInt + "</small></small>" + "</sup>";
            }
        }

        // Plain formatting uses numStr, which the rounding branches may have replaced with the
        // rounded plain text.
        String dot = numStr.contains(".") ? "." : getDecimalSeparator();

        NumberFormat originFormat = NumberFormat.getInstance();
        originFormat.setMaximumFractionDigits(3);
        String[] parts = tokenizer(numStr.startsWith(dot) ? "0" + numStr : numStr, dot, 2);
        if (parts[1].length() == 0) {
            // A trailing separator is kept, so partial input such as "12." shows as "12.".
            if (numStr.endsWith(dot)) {
                result = originFormat.format(new BigDecimal(parts[0])) + getDecimalSeparator();
            } else {
                result = originFormat.format(new BigDecimal(parts[0]));
            }
        } else {
            NumberFormat dotFormat = NumberFormat.getInstance();
            dotFormat.setMinimumIntegerDigits(parts[1].length());
            dotFormat.setGroupingUsed(false);
            // The sign is added by hand and the integer part is formatted as its absolute value,
            // because "-0" parses to zero and would lose its minus in "-0.5".
            boolean isNegative = parts[0].charAt(0) == '-';
            result = (isNegative ? "-" : "") + originFormat.format(new BigDecimal(parts[0]).abs()) + getDecimalSeparator()
                    + dotFormat.format(new BigDecimal(parts[1]));
        }

        return result;
    }

    /**
     * Runs the same scaling as getFormattedNumber with bCheckE, but returns only the plain
     * mantissa without any power of ten. For example, 0.00000000000123 gives "1.23".
     */
    public static String getIntegerBeforeExp(String numStr) {
        if (numStr == null || numStr.length() == 0) {
            return "";
        }

        BigDecimal decimal;
        try {
            decimal = new BigDecimal(numStr);
        } catch (Exception e) {
            // Unparsable text gives "0" rather than an empty string.
            return BigDecimal.ZERO.toPlainString();
        }

        int precision = decimal.precision() - decimal.scale();
        int scale = (decimal.scale() > 0) ? decimal.scale() : 0;
        int expInt = 1;
        if (precision > 15) {
            expInt = precision - 1;
            decimal = decimal.movePointLeft(expInt);
            if (expInt > 10) {
                decimal = decimal.setScale(7, RoundingMode.HALF_UP).stripTrailingZeros();
            }

            if (decimal.precision() == 1) {
                decimal = decimal.setScale(1);
            }
            BDLog.writeFileI(TAG, "getFormattedNumber result: " + decimal.toString() + "×10^" + expInt);
        }
        if (scale > 10) {
            int expLength = precision > 0 ? 15 - precision - 1 : decimal.scale() - decimal.precision() + 1;
            // expLength is capped at ten before the branch. A value without integer digits and
            // with more than ten fraction digits is always shifted to a single leading digit here.
            expLength = Math.min(expLength, 10);
            if (precision > 0) {
                decimal = decimal.setScale(expLength, RoundingMode.HALF_UP);
                BDLog.writeFileI(TAG, "precision: " + decimal.precision());
                numStr = decimal.toPlainString();
            } else {
                decimal = decimal.movePointRight(decimal.scale() - decimal.precision() + 1);
                decimal = decimal.setScale(7, RoundingMode.HALF_UP).stripTrailingZeros();
                if (decimal.scale() == 0) {
                    decimal = decimal.setScale(1);
                }
                BDLog.writeFileI(TAG, "getFormattedNumber result: " + decimal.toString() + "×10^" + scale);
            }
        }
        numStr = decimal.toPlainString();

        return numStr;
    }

    public static String getIntegerSeparator() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // Returns the default locale's grouping character, which parseDouble removes on its second
        // attempt.
        return "" + symbols.getGroupingSeparator();
    }

    public static int getLengthAfterDecimalPoint(double inputValue) {
        // BigDecimal.valueOf uses the double's shortest decimal text. So 0.1 counts 1 digit, 2.0
        // counts 0, and 1.0E-7 becomes 0.00000010, which counts 8.
        BigDecimal decimal = BigDecimal.valueOf(inputValue);
        String plain = decimal.toPlainString();
        String separator;
        if (plain.contains(".")) {
            separator = "\\.";
        } else if (plain.contains(",")) {
            separator = ",";
        } else {
            return 0;
        }

        String afterDecimalPoint = plain.split(separator)[1];
        // A lone "0" fraction, as in 5.0, counts as no fraction digits.
        return afterDecimalPoint.equals("0") ? 0 : afterDecimalPoint.length();
    }

    private static String[] getMyCurrency(Context context) {
        // The result is {prefix, suffix}. KRW, JPY and CNY get a local suffix and an empty prefix;
        // every other currency uses Currency.getSymbol as the prefix.
        String[] result = new String[]{"", ""};

        Currency currency = BDSystem.getCurrency();
        String currencyCode = currency.getCurrencyCode();
        if (currencyCode.equals("KRW")) {
            result[1] = "원";
        } else if (currencyCode.equals("JPY")) {
            result[1] = "円";
        } else if (currencyCode.equals("CNY")) {
            result[1] = "元";
        } else {
            result[0] = currency.getSymbol();
        }

        return result;
    }

    public static int getOrdinalType(int num) {
        // In Dutch ("nl"), only 1, 8 and numbers from 20 up return 1; all others return 2.
        // Elsewhere the last digit decides, with 11 to 13 forced to 4: 21 gives 1, 112 gives 2 and
        // 12 gives 4. Negative numbers have a negative remainder and give 4.
        if (BDSystem.getCurrentLangCode().equals("nl")) {
            if (num == 1 || num == 8 || num >= 20) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if ((num >= 11) && (num <= 13)) {
                return 4;
            }
            int checkDigit = num % 10;
            switch (checkDigit) {
                case 1:
                    return 1;

                case 2:
                    return 2;

                case 3:
                    return 3;

                default:
                    return 4;
            }
        }
    }

    public static boolean hasMinusOperator(String input) {
        // A leading minus is a sign, not an operator: "-5" is false, while "5-3", "-5-3" and
        // "5*-3" are true.
        return input.startsWith("-") && input.substring(1).contains("-") ||
                !input.startsWith("-") && input.contains("-");
    }

    public static boolean hasOperator(String input) {
        // Returns at the first operator found; a leading minus on its own does not count.
        if (input.contains("+")) {
            return true;
        }

        if (input.contains("*")) {
            return true;
        }

        if (input.contains("/")) {
            return true;
        }

        if (hasMinusOperator(input)) {
            return true;
        }

        return false;
    }

    public static boolean isNumber(String input) {
        try {
            // Accepts BigDecimal syntax, including ".5" and exponents like "1E5", and rejects
            // grouped text such as "1,000". The callers in this class rule out null and empty text
            // first.
            new BigDecimal(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static double parseDouble(String str, double defaultValue) {
        if (str == null || str.length() == 0) {
            return defaultValue;
        }

        double result;
        // Tries three parses: the raw text, then the text without the locale's grouping separator,
        // then the text with ',' and the Arabic decimal separator mapped to '.' and spaces
        // removed. In a German locale "1.234,5" fails twice and succeeds as 1234.5 on the third
        // try.
        try {
            result = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            String noGrouping = str.replace(getIntegerSeparator(), "");
            try {
                result = Double.parseDouble(noGrouping);
            } catch (NumberFormatException ee) {
                String normalized = noGrouping.replace(",", ".").replace("٫", ".").replace(" ", "");
                BDLog.w(TAG, "parseDouble, NumberFormatException with: " + str + ", and now try with: " + normalized);
                try {
                    result = Double.parseDouble(normalized);
                } catch (Exception ee2) {
                    return defaultValue;
                }
            }
        } catch (Exception e) {
            return defaultValue;
        }

        return result;
    }

    public static float parseFloat(String input, float defaultValue) {
        // Any exception, including one from a null input, yields the default.
        try {
            return Float.parseFloat(input);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(String input, int defaultValue) {
        // Follows the same rule as parseFloat; out-of-range text such as "3000000000" also yields
        // the default.
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String input, long defaultValue) {
        // Follows the same rule as parseFloat; text outside the long range yields the default.
        try {
            return Long.parseLong(input);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double round(double value, int decimalPlace) {
        if (decimalPlace < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal decimal;
        try {
            // new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored
            // slightly below, rounds to 2.67 at two places. NaN and infinities make the
            // constructor throw, and the method then returns 0.
            decimal = new BigDecimal(value);
        } catch (Exception e) {
            return 0d;
        }
        decimal = decimal.setScale(decimalPlace, RoundingMode.HALF_UP);

        return decimal.doubleValue();
    }

    public static BigDecimal round(BigDecimal decimal, int decimalPlace) {
        // Works on the plain digits. It keeps decimalPlace fraction digits and, when the next
        // digit is 5 or more, adds one unit in the last place with the number's sign, so -1.25 at
        // one place gives -1.3. Whole numbers and short fractions are returned unchanged.
        String[] split = tokenizer(decimal.toPlainString(), ".", 2);
        String result = split[0];
        if (split[1].length() > 0) {
            result += '.';
            if (split[1].length() > decimalPlace) {
                BigDecimal truncated = new BigDecimal(split[0] + '.' + split[1].substring(0, decimalPlace));
                return ((Integer.parseInt("" + split[1].charAt(decimalPlace)) >= 5) ? truncated.add(new BigDecimal(split[0].startsWith("-") ? "-1" : "1").movePointLeft(decimalPlace)) : truncated);
            } else {
                result += split[1];
            }
        }
        return new BigDecimal(result);
    }

    public static double roundDown(double value, int decimalPlace) {
        if (decimalPlace < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal decimal;
        try {
            decimal = new BigDecimal(value);
        } catch (Exception e) {
            return 0d;
        }
        // HALF_DOWN sends only exact ties toward zero: 1.25 at one place gives 1.2, but 1.26 still
        // gives 1.3.
        decimal = decimal.setScale(decimalPlace, RoundingMode.HALF_DOWN);

        return decimal.doubleValue();
    }

    public static double stringToDouble(String str) {
        // Null and unparsable text both give 0.
        if (str == null) {
            return 0d;
        }
        return parseDouble(str, 0d);
    }

    /**
     * <b>tokenizer ( combination )</b>
     * Java 의 String.split 함수 대체
     * 앞에 들어오는 \\. 등의 escape code 를 대체
     *
     * @param inputStr 입력 문자열
     * @param delimStr 분리 기준
     * @param count    반환할 배열 크기
     * @return 분리된 문자열 배열
     */
    public static String[] tokenizer(final String inputStr, final String delimStr, final int count) {
        // StringTokenizer treats each character of delimStr as a delimiter and skips empty tokens.
        // So ".5" yields {"5", ""}, and "1.2.3" with count 2 yields {"1", "2"}. The array always
        // has exactly count entries, padded with empty strings.
        StringTokenizer tokens = new StringTokenizer(inputStr, delimStr);
        String[] stringArr = new String[count];

        for (int i = 0; i < count; i++) {
            if (tokens.hasMoreElements()) {
                stringArr[i] = tokens.nextToken();
            } else {
                stringArr[i] = "";
            }
        }

        return stringArr;
    }

    public static String trimLeadingZeros(String str) {
        // Null or empty input gives "0". The integer part is reparsed as a long, so "007.50" gives
        // "7.50", and an empty or unparsable integer part becomes 0, so ".5" gives "0.5". Anything
        // after a second point is dropped.
        if (str == null || str.length() == 0) {
            return "0";
        }

        String[] strings = str.split("\\.");
        str = String.valueOf(parseLong(strings[0], 0L));
        if (strings.length > 1) {
            str += "." + strings[1];
        }
        return str;
    }
}
