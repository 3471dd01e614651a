package com.xiaomi.mipush.sdk;

import android.content.Context;

/*
 * Stand-in for the Xiaomi push class com.xiaomi.mipush.sdk.b_2 (a shrunk name, probably the
 * SDK's Logger): a(Context) does nothing.
 */
public class b_2 {
    public static void a(Context context) {
    }
}
