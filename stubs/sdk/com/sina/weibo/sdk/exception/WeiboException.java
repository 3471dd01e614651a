package com.sina.weibo.sdk.exception;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.exception.WeiboException.
 */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
