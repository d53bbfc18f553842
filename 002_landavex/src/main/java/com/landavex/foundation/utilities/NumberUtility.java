package com.landavex.foundation.utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Utility class to format numbers. Result is localized. Rounding mode is half up.
 *
 */
public final class NumberUtility
{

    /**
     * The maximal precision used in the 'FLOAT_FORMAT'. The default for 'FLOAT_FORMAT' is 2, so it always displays the numbers with two
     * decimals. To check for precision problems use assert(value.scale() <= MAX_PRECISION_USED). <br>
     * IMPORTANT: If this value is modified, carefully check all usages of it, if multiplication by numbers is used and if only integer
     * quotients eliminate the fraction part.
     */
    public static final int MAX_PRECISION_USED = 2;

    /**
     * 1024 * 1024 bytes.
     */
    private static final long MEGABYTE = 1048576;

    /**
     * Format for floats.
     */
    private static final DecimalFormat FLOAT_FORMAT;

    /**
     * Format for floats without grouping.
     */
    private static final DecimalFormat FLOAT_FORMAT_NO_GROUPING;

    private static final Locale STANDARD_LOCALE = Locale.US;

    /**
     * Format for floats, but not locale dependent.
     */
    private static final DecimalFormat LOCALE_INDEPENDENT_FLOAT_FORMAT;

    /**
     * Format for integers.
     */
    private static final NumberFormat INTEGER_FORMAT;

    /**
     * Format for integers without grouping.
     */
    private static final NumberFormat INTEGER_FORMAT_NO_GROUPING;


    static
    {
        // Captures the default locale at class initialization; later Locale.setDefault calls do
        // not change these formats.
        FLOAT_FORMAT = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        FLOAT_FORMAT.setMaximumFractionDigits(MAX_PRECISION_USED);
        // Equal minimum and maximum fraction digits force exactly two decimals: 3 formats as
        // "3.00" and 2.345 as "2.35" in a US locale.
        FLOAT_FORMAT.setMinimumFractionDigits(MAX_PRECISION_USED);
        FLOAT_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        FLOAT_FORMAT_NO_GROUPING = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        FLOAT_FORMAT_NO_GROUPING.setMaximumFractionDigits(MAX_PRECISION_USED);
        FLOAT_FORMAT_NO_GROUPING.setMinimumFractionDigits(MAX_PRECISION_USED);
        FLOAT_FORMAT_NO_GROUPING.setRoundingMode(RoundingMode.HALF_UP);
        FLOAT_FORMAT_NO_GROUPING.setGroupingUsed(false);

        LOCALE_INDEPENDENT_FLOAT_FORMAT = (DecimalFormat) DecimalFormat.getInstance(STANDARD_LOCALE);
        LOCALE_INDEPENDENT_FLOAT_FORMAT.setMaximumFractionDigits(MAX_PRECISION_USED);
        LOCALE_INDEPENDENT_FLOAT_FORMAT.setMinimumFractionDigits(MAX_PRECISION_USED);
        LOCALE_INDEPENDENT_FLOAT_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
        LOCALE_INDEPENDENT_FLOAT_FORMAT.setGroupingUsed(false);

        INTEGER_FORMAT = NumberFormat.getIntegerInstance();
        INTEGER_FORMAT_NO_GROUPING = NumberFormat.getIntegerInstance();
        INTEGER_FORMAT_NO_GROUPING.setGroupingUsed(false);
    }

    /**
     * This class should not be instantiated.
     */
    private NumberUtility() {}

    /**
     * Format a number. Grouping is the default.
     *
     * @param number the number to be formatted
     * @return the formatted number
     */
    public static String format(Number number)
    {
        return format(number, true);
    }

    /**
     * Format a number with grouping option.
     *
     * @param number the number to be formatted
     * @param grouping if true, the result uses grouping if possible, else not
     * @return the formatted number
     */
    public static String format(final Number number, boolean grouping)
    {
        return internalFormat(number, grouping, true);
    }

    /**
     * Format a number, but not locale dependent.
     *
     * @param number the number to be formatted
     * @return the formatted number
     */
    public static String formatLocaleIndependent(final Number number)
    {
        return internalFormat(number, false, false);
    }

    /**
     * isValidNumber:
     *
     * @param number
     * @return error message if number is not a valid number else 'null'
     *
     */
    public static String isValidNumber(final Number number)
    {
        assert number != null : "Parameter 'number' of method 'isValidNumber' must not be null";
        // Only Float and Double can be NaN or infinite; every other Number yields null.
        if (number instanceof Float)
        {
            if (((Float) number).isNaN()) {
                return "Float is not a number"; }
            if (((Float) number).isInfinite()) {
                return "Float is infinite"; }
        }
        if (number instanceof Double)
        {
            if (((Double) number).isNaN()) {
                return "Double is not a number"; }
            if (((Double) number).isInfinite()) {
                return "Double is infinite"; }
        }
        return null;
    }

    private static synchronized String internalFormat(final Number number, boolean grouping, boolean useLocale)
    {
        assert number != null : "Parameter 'number' of method 'format' must not be null";

        boolean isBigDecimal = number instanceof BigDecimal;

        if (isBigDecimal || number instanceof Float || number instanceof Double)
        {
            try
            {
                // Going through toString keeps the shortest decimal form, so 0.1f formats as
                // "0.10" instead of its binary expansion. NaN and Infinity give strings that
                // BigDecimal rejects, which leads to "n/a".
                BigDecimal bigDecimal = isBigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
                if (useLocale)
                {
                    return grouping ? FLOAT_FORMAT.format(bigDecimal) : FLOAT_FORMAT_NO_GROUPING.format(bigDecimal);
                }
                else
                {
                    return LOCALE_INDEPENDENT_FLOAT_FORMAT.format(bigDecimal);
                }
            }
            catch (NumberFormatException n)
            {
                return "n/a";
            }
        }
        else if (number instanceof Integer || number instanceof Long)
        {
            // Only Integer and Long get locale grouping; Short, Byte and other types are printed
            // with toString.
            return grouping ? INTEGER_FORMAT.format(number) : INTEGER_FORMAT_NO_GROUPING.format(number);
        }
        else
        {
            // e.g. BigInteger
            return number.toString();
        }
    }

    /**
     * parse. Never uses grouping.
     *
     * @param number a string, which should represent a number.
     * @param integerOnly if true, a integer is expected (no digits after a decimal separator), else a float.
     * @return 'null', if the string does not represent a number, else the number.
     */
    public static Number parse(String number, final boolean integerOnly)
    {
        return parse(number, integerOnly, false);
    }

    /**
     * parse.
     *
     * @param number a string, which should represent a number.
     * @param integerOnly if true, a integer is expected (no digits after a decimal separator), else a float.
     * @param grouping if true, grouping separators are accepted in the string, else not
     * @return 'null', if the string does not represent a number, else the number.
     */
    public static synchronized Number parse(String number, final boolean integerOnly, boolean grouping)
    {
        Number result = null;

        NumberFormat nf;
        if (integerOnly)
        {
            if (grouping)
                nf = INTEGER_FORMAT;
            else
                nf = INTEGER_FORMAT_NO_GROUPING;
        }
        else
        {
            if (grouping)
                nf = FLOAT_FORMAT;
            else
                nf = FLOAT_FORMAT_NO_GROUPING;
        }

        // number must not be null; trimming lets surrounding whitespace pass.
        number = number.trim();
        // With integerOnly, parsing stops at the decimal separator, so "1.5" leaves ".5" unread
        // and the check below returns null.
        nf.setParseIntegerOnly(integerOnly);
        nf.setGroupingUsed(grouping);

        ParsePosition pp = new ParsePosition(0);

        result = nf.parse(number, pp);

        // The whole string must be consumed: "12abc" and "" both yield null.
        if (pp.getIndex() < number.length() || pp.getErrorIndex() >= 0)
        {
            // not all characters could be read
            return null;
        }

        // DecimalFormat returns a Long when the value fits and has no fraction, otherwise a
        // Double.
        return result;
    }

    /**
     * parseLocaleIndependently.
     *
     * @param number a string, which should represent a number.
     * @param integerOnly if true, a integer is expected (no digits after a decimal separator), else a float.
     * @return 'null', if the string does not represent a number, else the number.
     */
    public static synchronized Number parseLocaleIndependently(String number, final boolean integerOnly)
    {
        Number result = null;

        NumberFormat nf;
        if (integerOnly)
            nf = INTEGER_FORMAT_NO_GROUPING;
        else
            nf = LOCALE_INDEPENDENT_FLOAT_FORMAT;

        number = number.trim();
        nf.setParseIntegerOnly(integerOnly);
        nf.setGroupingUsed(false);

        ParsePosition pp = new ParsePosition(0);

        result = nf.parse(number, pp);

        if (pp.getIndex() < number.length() || pp.getErrorIndex() >= 0)
        {
            // not all characters could be read
            return null;
        }

        return result;
    }

    /**
     * Round a floating point number half up to two decimals.
     */
    public static float round(float toRound)
    {
        // Example: 1.234f becomes 123.4, rounds to 123 and gives 1.23. Math.round(float) returns
        // an int, so inputs beyond about 21474836 saturate.
        float rounded = toRound * 100.0f;
        float temp = Math.round(rounded);
        rounded = temp / 100.0f;
        return rounded;
    }


    /**
     * Round a floating point number half up to a given number of decimals, given by the factor parameter.
     * @param toRound the number to round
     * @param factor the factor for rounding. Needs to be > 1 and one of (currently) 10, 100, 1000, 10000 ..., as the result will be a fraction
     *               of factor. If factor is 2, the result will either be toRound rounded as halves, if factor is 4, the result will either be
     *               toRound rounded as quarters etc.
     * @return toRound rounded up to the decimals given by factor.
     */
    public static double round(double toRound, int factor) {
        // With factor 4, 2.3 becomes 9.2, rounds to 9 and gives 2.25. Math.round rounds halves
        // toward positive infinity, so -0.125 with factor 100 gives -0.12.
        double rounded = toRound * factor;
        double temp = Math.round(rounded);
        rounded = temp / factor;
        return rounded;
    }

    /**
     * Rounds a floating point number half up to two decimals.
     */
    public static double round(double toRound) {
        return round(toRound, 100);
    }

    public static float getPercentageWithoutRounding(int part, int total) {
        assert total >= part : "Part is greater than total" + ": " + part + " greater than " + total;
        // A zero total returns 0 instead of dividing, which would give Infinity or NaN.
        if ((total == 0) || (part == 0)) {
            return 0;
        }

        // Example: 1 of 3 gives about 33.333332.
        return (100.0f / total) * part;
    }

    /**
     * Calculate the part that some portion has of a total, expressed in percentage and rounded to 2 decimal places.
     *
     * @param part The portion (must be <= total)
     * @param total The total to which the portion belongs (must be >= part)
     * @return The percentage, i.e. the value (0 to 100) that the part has of the total, rounded to 2 decimal places
     */
    public static float getPercentage(int part, int total)
    {
        assert total >= part : "Total is less than part";
        float result = getPercentageWithoutRounding(part, total);
        // Example: 1 of 3 gives 33.33.
        return (result == 0) ? 0 : round(result);
    }

    public static char getGroupingSeparator()
    {
        // Reads the default locale at call time, which can differ from the locale the float
        // formats captured.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        return symbols.getGroupingSeparator();
    }

    public static char getDecimalSeparator()
    {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        return symbols.getDecimalSeparator();
    }

    public static String bytesToMegabytes(long numberOfBytes)
    {
        // Integer division truncates: 1572864 bytes gives "1", and anything under 1048576 gives
        // "0".
        return format(numberOfBytes / MEGABYTE);
    }

    /**
     * Equality check that is null safe.
     * @param f1
     * @param f2
     * @return true if both arguments are null or both are not null and equal (as defined by 'equals').
     */
    public static boolean areEqual(Float f1, Float f2) {
        if (f1 != null) {
            // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ.
            return f1.equals(f2);
        }
        // Reached only when f1 is null; f2.equals(null) is false, so a non-null f2 gives false.
        if (f2 != null) {
            return f2.equals(f1);
        }
        return true;
    }

}
