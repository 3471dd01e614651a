package com.xiaomi.mipush.sdk;

import android.content.Context;

/*
 * Stand-in for the Xiaomi push class com.xiaomi.mipush.sdk.c_2 (a shrunk name, role unknown):
 * b(Context, null) at the splash does nothing.
 */
public class c_2 {
    public static void b(Context context, String arg) {
    }
}
