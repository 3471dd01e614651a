package com.sina.weibo.sdk.utils;

import java.util.UUID;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.utils.Utility.
 */
public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
