package com.sina.weibo.sdk.api;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.WeiboMultiMessage.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
