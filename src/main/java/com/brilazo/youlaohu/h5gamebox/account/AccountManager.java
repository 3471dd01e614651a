/*
 * Keeps the signed-in user's profile in the private preferences file "user" and provides static
 * helpers that read, update and clear it. loginUser saves the profile, records the uid in a
 * separate file, registers the user with the KFAPIs client and then sends a local login broadcast.
 * logout starts a server request, wipes the "user" file and cookies, and sends a logout broadcast.
 * isLoggedIn treats the user as logged in only when the stored uid is not empty. The last username
 * and password, and the last uid, are kept in other files that logout leaves untouched.
 */
package com.brilazo.youlaohu.h5gamebox.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.appkefu.lib.interfaces.KFAPIs;
import com.util.DeviceInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import cz.msebera.android.httpclient.Header;

public class AccountManager {
    /**
     * Local broadcast action names. loginUser sends loginSuccessAction and logout sends
     * loginOutAction, both through LocalBroadcastManager, so a receiver must register there, not
     * on the Context, to hear them.
     */
    public static String loginSuccessAction = "com_brilazo_youlaohu_h5gamebox_action_loggin_success";
    public static String loginOutAction = "com_brilazo_youlaohu_h5gamebox_action_loggin_out";
    public static String loginRefreshAction = "com_brilazo_youlaohu_h5gamebox_action_loggin_refresh";
    public static String userChangeAction = "com_brilazo_youlaohu_h5gamebox_action_user_change";


    /**
     * Writes every profile field to the "user" file. The keys must match the ones getUserInfo
     * reads back, and some differ from the field names: checked is stored as hasPsw and loaded as
     * istourist. The method also rewrites avatarUrl on the passed object before storing it.
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void saveUserInfo(Context context, UserInfo2 userInfo){
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", userInfo.username);
        editor.putString("nickname", userInfo.nickname);
        editor.putString("uid", userInfo.uid);
        editor.putString("gender", userInfo.gender);
        editor.putLong("regtime", userInfo.regTime);
        editor.putString("mobile", userInfo.mobile);
        editor.putBoolean("isMobileVerify", userInfo.mobileVerified);
        editor.putString("email", userInfo.email);
        editor.putBoolean("isBindQQ", userInfo.bindQq);
        editor.putBoolean("isBindsina", userInfo.bindWeibo);
        editor.putBoolean("isBindWeiChat", userInfo.bindWeixin);
        editor.putBoolean("hasPsw", userInfo.checked);
        editor.putBoolean("istourist", userInfo.loaded);
        // A non-empty avatar URL gets "#" plus the last five digits of the current time in
        // milliseconds, and any earlier tag is replaced, so the stored value changes on each save
        // while the part before "#" stays the same. For example, a.png at time ...1234567890
        // becomes a.png#67890, and a later save at ...1234599999 gives a.png#99999. An empty URL
        // is stored unchanged.
        if(!TextUtils.isEmpty(userInfo.avatarUrl)){
            if(!userInfo.avatarUrl.contains("#")) {
                String tm_str = String.valueOf(System.currentTimeMillis());
                userInfo.avatarUrl = userInfo.avatarUrl + "#" +tm_str.substring(tm_str.length() - 5, tm_str.length());
            }else{
                String tm_str = String.valueOf(System.currentTimeMillis());
                userInfo.avatarUrl = userInfo.avatarUrl.substring(0,userInfo.avatarUrl.indexOf("#")) + "#" +tm_str.substring(tm_str.length() - 5, tm_str.length());
            }
        }
        editor.putString("thumb", userInfo.avatarUrl);
        editor.putString("signature", userInfo.signature);
        editor.apply();
    }


    public static void saveNickname(Context context, String nickname) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString("nickname", nickname).apply();
    }

    /**
     * Stores the credentials in the separate "last_user" file, which clearUserInfo does not touch,
     * so they survive logout. commit() writes synchronously before returning.
     */
    public static void saveLastUser(Context context, String username, String password) {
        SharedPreferences sp = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        sp.edit().putString("last_user", username).putString("last_password", password).commit();
    }

    /**
     * This flag lives in the "user" file, so logout's clear resets it to false.
     */
    public static void saveCheckExpired(Context context, boolean hasChecked) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putBoolean("has_check_expired", hasChecked).commit();
    }

    /**
     * getUserInfo always returns a new object, so the answer depends only on whether the stored
     * uid is empty. A missing uid reads as "" and counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        UserInfo2 userInfo2 = getUserInfo(context);
        if (userInfo2 == null || TextUtils.isEmpty(userInfo2.uid)) {
            return false;
        }
        return true;
    }

    public static String getUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sp.getString("uid", "");
    }
    /**
     * Acts only when no uid is stored. If someone is already logged in, the call does nothing, so
     * switching accounts needs logout first. Preferences are saved before the broadcast, so
     * receivers that call getUserInfo see the new profile.
     */
    public static void loginUser(final Context context, UserInfo2 userInfo) {
        boolean isAlreadyLoggedIn = isLoggedIn(context);
        if (!isAlreadyLoggedIn) {
            saveUserInfo(context, userInfo);
            // The uid is also written to the "_last_user_info" file, which logout keeps.
            saveLastUid(context,userInfo.uid);

            // Registers with the KFAPIs client under the uid prefixed with brilazo_ (uid 42
            // becomes brilazo_42), then tags it with "nickname(uid)" and the device info.
            KFAPIs.loginWithUserID("brilazo_" + userInfo.uid,context);
            KFAPIs.setTagNickname(userInfo.nickname + "(" + userInfo.uid + ")", context);
            KFAPIs.setTagOther(DeviceInfo.getDeviceInfo(context), context);

            Intent intent = new Intent();
            intent.setAction(loginSuccessAction);
            // Receivers of loginSuccessAction read the profile back from the _info extra.
            intent.putExtra("_info",userInfo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }


    public static void saveSignature(Context context, String signature) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString("signature", signature).apply();
    }

    /**
     * commit() writes the number synchronously, then a separate editor sets the verified flag with
     * apply(), so any number saved here is marked verified.
     */
    public static void saveMobile(Context context, String phoneNum) {

        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString("mobile",phoneNum).commit();
        sp.edit().putBoolean("isMobileVerify", true).apply();
    }

    public static boolean hasCheckedExpired(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sp.getBoolean("has_check_expired", false);
    }

    /**
     * Builds a fresh UserInfo2 from the "user" file on each call. Missing keys give empty strings,
     * false, 0 and gender "U", which is exactly what every field reads after logout clears the
     * file.
     */
    public static UserInfo2 getUserInfo(Context context){

        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        UserInfo2 userInfo = new UserInfo2();
        userInfo.nickname = sp.getString("nickname", "");
        userInfo.username = sp.getString("username", "");
        userInfo.uid = sp.getString("uid", "");
        userInfo.gender = sp.getString("gender", "U");
        userInfo.regTime = sp.getLong("regtime", 0);
        userInfo.mobile = sp.getString("mobile", "");
        userInfo.mobileVerified = sp.getBoolean("isMobileVerify",false);
        userInfo.email = sp.getString("email","");
        userInfo.bindQq = sp.getBoolean("isBindQQ",false);
        userInfo.bindWeibo = sp.getBoolean("isBindsina",false);
        userInfo.bindWeixin = sp.getBoolean("isBindWeiChat",false);
        userInfo.checked = sp.getBoolean("hasPsw",false);
        userInfo.avatarUrl = sp.getString("thumb", "");
        userInfo.signature = sp.getString("signature", "");
        userInfo.loaded = sp.getBoolean("istourist",false);//用于标记游客
        return userInfo;
    }

    public static void saveLastUid(Context context, String uid){

        // Uses its own file, separate from "user", so clearUserInfo leaves this uid in place.
        SharedPreferences sp = context.getSharedPreferences("_last_user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("_uid",uid);
        editor.apply();
    }
    /**
     * Returns null when no username is stored. Otherwise it returns a two-element array of
     * username then password, with the password "" if absent.
     */
    public static String[] getLastUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        String[] user = new String[2];
        user[0] = sp.getString("last_user", "");
        if (TextUtils.isEmpty(user[0])) {
            user = null;
        } else {
            user[1] = sp.getString("last_password", "");
        }
        return user;
    }

    /**
     * Sets the same hasPsw key that saveUserInfo fills from userInfo.checked, so hasPassword and
     * getUserInfo().checked agree.
     */
    public static void markPasswordSet(Context context) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("hasPsw",true).apply();
    }

    public static boolean hasPassword(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sp.getBoolean("hasPsw", false);
    }

    /**
     * Starts the server logout request and continues without waiting. Both callbacks are empty, so
     * local state is cleared whatever the server answers, including when offline. The request is
     * started before the cookies are cleared.
     */
    public static void logout(Context mContext) {
        HttpClient.post(mContext, ApiUrls.logoutUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
        clearUserInfo(mContext);
        HttpClient.clearCookie(mContext);
        // Re-tags the KFAPIs session with a fixed guest nickname.
        KFAPIs.setTagNickname("游客", mContext);
        Intent intent = new Intent(loginOutAction);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    /**
     * Clears the whole "user" file, including has_check_expired. commit() is synchronous, so
     * isLoggedIn already reports false by the time logout's broadcast is sent.
     */
    private static void clearUserInfo(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
