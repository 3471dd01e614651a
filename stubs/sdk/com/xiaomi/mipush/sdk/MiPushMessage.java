package com.xiaomi.mipush.sdk;

/*
 * Stand-in for the Xiaomi push class com.xiaomi.mipush.sdk.MiPushMessage (its content is read
 * through the shrunk name e.c()).
 */
public class MiPushMessage extends e {
    String topic;
    String alias;

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
