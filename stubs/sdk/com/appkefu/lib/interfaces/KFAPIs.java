package com.appkefu.lib.interfaces;

import android.content.Context;

/*
 * Stand-in for the appkefu customer-service SDK class com.appkefu.lib.interfaces.KFAPIs:
 * customer service opens nothing and keeps nothing.
 */
public class KFAPIs {
    public static boolean DEBUG;

    public static void enableIPServerMode(boolean enable, Context context) {
    }

    public static void loginWithUserID(String userId, Context context) {
    }

    public static void setTagNickname(String nickname, Context context) {
    }

    public static void setTagOther(String other, Context context) {
    }

    public static void clearMessageRecords(String workgroup, Context context) {
    }

    public static void startChat(Context context, String workgroup, String title, String productTitle,
            boolean showProduct, int historyCount, String productUrl, String avatarUrl,
            boolean showVoice, boolean showEmoji, String extra) {
    }
}
