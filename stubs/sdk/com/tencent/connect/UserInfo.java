package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Stand-in for the QQ open SDK class com.tencent.connect.UserInfo: getUserInfo answers
 * with a profile made from the token's openid (nickname, two avatar URLs, gender).
 * Avatar URLs point at the host of the system property api.host.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        String openId = token.getOpenId() == null ? "" : token.getOpenId();
        String avatar = System.getProperty("api.host", "http://127.0.0.1") + "/avatar/qq_" + openId + ".png";
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("nickname", "QQ用户" + (openId.length() > 6 ? openId.substring(openId.length() - 6) : openId));
            json.put("figureurl_qq_1", avatar);
            json.put("figureurl_qq_2", avatar);
            json.put("gender", "男");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Tencent.complete(listener, json);
    }
}
