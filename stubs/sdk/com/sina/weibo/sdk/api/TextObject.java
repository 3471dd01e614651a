package com.sina.weibo.sdk.api;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.TextObject.
 */
public class TextObject extends BaseMediaObject {
    public String text;
}
