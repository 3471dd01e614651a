package com.xiaomi.mipush.sdk;

/*
 * Stand-in for the Xiaomi push class MiPushMessage under its shrunk name com.xiaomi.mipush.sdk.e
 * as the app reads it: c() = getContent().
 */
public class e {
    String content;

    public String c() {
        return content;
    }
}
