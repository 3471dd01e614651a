package com.umeng.a;

import android.content.Context;

/*
 * Stand-in for the Umeng analytics class MobclickAgent under its shrunk name com.umeng.a.b_2
 * as the app calls it: a(Context) = onPause, b(Context) = onResume. Keeps nothing.
 */
public class b_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
