package io.dcloud.common.adapter.layout;

import android.util.Log;

/*
 * Stand-in for the io.dcloud runtime's logger: writes a line to the Android log.
 */
public class Logger {
    public static void log(String msg) {
        Log.i("Logger", msg);
    }
}
