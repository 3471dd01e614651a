/*
 * Every setup, login and tag call here has an empty body, so nothing reaches a chat service; only
 * startChat has an effect.
 */
package com.appkefu.lib.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appkefu.lib.ui.activity.KFChatActivity;

/*
 * Stand-in for the appkefu customer-service SDK class com.appkefu.lib.interfaces.KFAPIs:
 * keeps nothing; startChat opens the stand-in chat screen (KFChatActivity) with the title,
 * workgroup and avatar it was given.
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
        Intent intent = new Intent(context, KFChatActivity.class);
        intent.putExtra(KFChatActivity.EXTRA_TITLE, title);
        intent.putExtra(KFChatActivity.EXTRA_WORKGROUP, workgroup);
        intent.putExtra(KFChatActivity.EXTRA_AVATAR, avatarUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
