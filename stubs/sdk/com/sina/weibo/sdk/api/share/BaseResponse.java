package com.sina.weibo.sdk.api.share;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.share.BaseResponse
 * (errCode 0 ok, 1 cancelled, 2 failed).
 */
public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
}
