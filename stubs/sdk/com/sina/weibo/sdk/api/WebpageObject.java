package com.sina.weibo.sdk.api;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.WebpageObject.
 */
public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
