package io.dcloud.common.adapter.util;

import android.content.Context;

/*
 * Stand-in for the io.dcloud runtime's holder of the host context, set at start and dropped
 * on release.
 */
public class AdapterHost {
    public static Context context;

    public static void release() {
        context = null;
    }
}
