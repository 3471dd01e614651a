package io.dcloud.common.util;

/*
 * Stand-in for the io.dcloud runtime's global state: whether any app window is open.
 */
public class RuntimeState {
    public static boolean hasWindows = false;
}
