package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;

/*
 * Stand-in for the Xiaomi push class com.xiaomi.mipush.sdk.MiPushClient, with the shrunk
 * member names the app calls: a(Context,appId,appKey) = registerPush (hands out a reg id, made
 * once per process, and reports the register result to the app's PushMessageReceiver by the
 * com.xiaomi.mipush.RECEIVE_MESSAGE broadcast, as the push service does), k(Context) =
 * getRegId, a(Context,String) unidentified (does nothing).
 */
public class MiPushClient {
    private static String regId;

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
    }

    public static synchronized void a(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(regId);
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "register");
        intent.putStringArrayListExtra("command_arguments", arguments);
        intent.putExtra("result_code", 0L);
        context.sendBroadcast(intent);
    }

    public static void a(Context context, String arg) {
    }

    public static synchronized String k(Context context) {
        return regId;
    }
}
