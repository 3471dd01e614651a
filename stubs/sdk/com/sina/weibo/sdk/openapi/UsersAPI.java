package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the Sina Weibo SDK demo class com.sina.weibo.sdk.openapi.UsersAPI:
 * show answers with the profile of the asked uid (users/show JSON shape). Avatar URLs point
 * at the host of the system property api.host.
 */
public class UsersAPI {

    public UsersAPI(Oauth2AccessToken accessToken) {
    }

    public void show(Context context, long uid, final RequestListener listener) {
        String avatar = System.getProperty("api.host", "http://127.0.0.1") + "/avatar/weibo_" + uid + ".png";
        JSONObject json = new JSONObject();
        try {
            json.put("id", uid);
            json.put("idstr", String.valueOf(uid));
            json.put("screen_name", "微博用户" + uid);
            json.put("gender", "m");
            json.put("profile_image_url", avatar);
            json.put("avatar_large", avatar);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String response = json.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
