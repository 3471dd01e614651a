package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Stand-in for the Xiaomi push class com.xiaomi.mipush.sdk.PushMessageReceiver: onReceive turns
 * the push service's broadcast into the callbacks the app overrides. With extra "command" it is a
 * command result ("command_arguments" a string list, "result_code" 0 = ok; a register result goes
 * to onReceiveRegisterResult and onCommandResult); else a message ("content", "topic", "alias"):
 * action com.xiaomi.mipush.MESSAGE_ARRIVED a notification that arrived, extra "notified" true a
 * notification the user clicked, otherwise a pass-through message.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("command")) {
            MiPushCommandMessage command = new MiPushCommandMessage();
            command.command = intent.getStringExtra("command");
            command.commandArguments = intent.getStringArrayListExtra("command_arguments");
            command.resultCode = intent.getLongExtra("result_code", 0L);
            if ("register".equals(command.command)) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
            return;
        }
        MiPushMessage message = new MiPushMessage();
        message.content = intent.getStringExtra("content");
        message.topic = intent.getStringExtra("topic");
        message.alias = intent.getStringExtra("alias");
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (intent.getBooleanExtra("notified", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
