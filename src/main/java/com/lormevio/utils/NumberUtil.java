/*
 * Parses strings into int, long, float or double. It returns a default, -1 unless one is given,
 * when the string is null, empty or not a valid number.
 */
package com.lormevio.utils;

public class NumberUtil {

    public static int getInt(String string) {
        return getInt(string, -1);
    }

    public static int getInt(String string, int defaultValue) {
        int value = defaultValue;
        if (!StringUtil.isNullOrEmpty(string)) {
            try {
                // Out-of-range or non-integer text, such as "2147483648" or "1.5", throws here and
                // leaves the default.
                value = Integer.parseInt(string);
            } catch (NumberFormatException e) {

            }
        }
        return value;
    }

    public static long getLong(String string) {
        return getLong(string, -1);
    }

    public static long getLong(String string, long defaultValue) {
        long value = defaultValue;
        if (!StringUtil.isNullOrEmpty(string)) {
            try {
                // The same rule holds for long: "9223372036854775808" exceeds Long.MAX_VALUE and
                // returns the default.
                value = Long.parseLong(string);
            } catch (NumberFormatException e) {

            }
        }
        return value;
    }

    public static float getFloat(String string) {
        return getFloat(string, -1);
    }

    public static float getFloat(String string, float defaultValue) {
        float value = defaultValue;
        if (!StringUtil.isNullOrEmpty(string)) {
            try {
                // Unlike the integer parsers, Float.parseFloat accepts surrounding whitespace, so
                // " 2.5 " gives 2.5.
                value = Float.parseFloat(string);
            } catch (NumberFormatException e) {

            }
        }
        return value;
    }

    public static double getDouble(String string) {
        return getDouble(string, -1);
    }

    public static double getDouble(String string, float defaultValue) {
        // The float default widens to double, and any unparsable string returns it.
        double value = defaultValue;
        if (!StringUtil.isNullOrEmpty(string)) {
            try {
                value = Double.parseDouble(string);
            } catch (NumberFormatException e) {

            }
        }
        return value;
    }
}
