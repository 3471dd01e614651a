package com.xiaomi.mipush.sdk;

import java.util.List;

/*
 * Stand-in for the Xiaomi push class com.xiaomi.mipush.sdk.MiPushCommandMessage.
 */
public class MiPushCommandMessage {
    String command;
    List<String> commandArguments;
    long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
