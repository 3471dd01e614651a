package com.sina.weibo.sdk.api;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.WeiboMessage.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
