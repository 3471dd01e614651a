package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.Oauth2AccessToken:
 * uid, token and expiry read from the sign-in bundle (uid, access_token, expires_in seconds).
 */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null) {
            accessToken.uid = bundle.getString("uid", "");
            accessToken.token = bundle.getString("access_token", "");
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                // A non-numeric expires_in makes Long.parseLong throw NumberFormatException;
                // without expires_in the expiry stays 0, so isSessionValid is false.
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            }
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
