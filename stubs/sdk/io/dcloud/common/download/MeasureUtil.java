package io.dcloud.common.download;

/*
 * Stand-in for the io.dcloud runtime's download helper: the emptiness test of a value.
 */
public class MeasureUtil {
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }
}
