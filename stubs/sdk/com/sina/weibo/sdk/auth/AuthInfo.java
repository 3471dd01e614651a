package com.sina.weibo.sdk.auth;

import android.content.Context;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.AuthInfo: app key,
 * redirect URL and scope of a sign-in.
 */
public class AuthInfo {
    final String appKey;
    final String redirectUrl;
    final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    /** The uid the stand-in gives to a sign-in with this app key and scope on this device (its
     * serial): another device signs in another Weibo user (digits only). */
    public String standInUid() {
        return String.valueOf(1000000000L + ((appKey + "|" + scope + "|" + android.os.Build.SERIAL).hashCode() & 0x7fffffffL));
    }
}
