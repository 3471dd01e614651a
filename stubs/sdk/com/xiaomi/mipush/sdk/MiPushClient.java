package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

/*
 * Stand-in for the Xiaomi push class com.xiaomi.mipush.sdk.MiPushClient, with the shrunk
 * member names the app calls: a(Context,appId,appKey) = registerPush (hands out a reg id),
 * k(Context) = getRegId, a(Context,String) unidentified (does nothing). No message arrives.
 */
public class MiPushClient {
    private static String regId;

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
    }

    public static synchronized void a(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static void a(Context context, String arg) {
    }

    public static synchronized String k(Context context) {
        return regId;
    }
}
