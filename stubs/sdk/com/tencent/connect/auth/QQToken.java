package com.tencent.connect.auth;

/*
 * Stand-in for the QQ open SDK class com.tencent.connect.auth.QQToken: the signed-in
 * user's token and openid, as Tencent.getQQToken() gives it.
 */
public class QQToken {
    String accessToken;
    String openId;

    public QQToken(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
