package io.dcloud.common.util;

/*
 * Stand-in for the io.dcloud runtime's measure helper: emptiness and equality of texts, and a CSS
 * size ("120", "120px" or "50%") in pixels.
 */
public class MeasureUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A percentage is taken of reference; a number, with or without "px", is multiplied by
     * scale. An empty or unparsable size gives defaultValue.
     */
    public static int parseSize(String value, int reference, int defaultValue, float scale) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        value = value.trim();
        try {
            if (value.endsWith("%")) {
                return (int) (reference * Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
            }
            if (value.endsWith("px")) {
                value = value.substring(0, value.length() - 2);
            }
            return (int) (Float.parseFloat(value) * scale);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
