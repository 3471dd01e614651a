package com.sina.weibo.sdk.api.share;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.share.BaseRequest.
 */
public abstract class BaseRequest {
    public String transaction;
}
