package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/*
 * Stand-in for the Sina Weibo SDK demo class com.sina.weibo.sdk.openapi.AccessTokenKeeper:
 * keeps the token in shared preferences.
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        bundle.putString("uid", pref.getString("uid", ""));
        bundle.putString("access_token", pref.getString("access_token", ""));
        // The stored expiry comes back as whole seconds left, so 10,500 ms left gives "10" and 500
        // ms is lost; a past expiry stays past, so the session is invalid.
        long left = (pref.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000L;
        bundle.putString("expires_in", String.valueOf(left));
        return Oauth2AccessToken.parseAccessToken(bundle);
    }
}
