/*
 * Receives callbacks from the Xiaomi push SDK. Pass-through messages and notification clicks go to
 * the application's shared message handler, tagged what 1 and what 2, so the rest of the app
 * handles them on that handler's thread; notifications that merely arrive are not forwarded. Each
 * callback also records the latest registration id, topic, alias, account or accept-time window on
 * this receiver object. A successful register command also triggers the application's login check.
 */
package com.brilazo.youlaohu.h5gamebox.receiver;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    /**
     * State kept on this receiver instance only, written by the callbacks below.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    //接收服务器发送的透传消息
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // obtainMessage returns a pooled Message already targeted at the handler, so sendMessage
        // delivers it there.
        Message msg = MyApplication.getMessageHandler().obtainMessage();
        msg.what = 1;
        msg.obj = message;
        MyApplication.getMessageHandler().sendMessage(msg);
        // Topic wins over alias: the alias is stored only when the message has no topic, and
        // neither field is cleared when both are empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

    }

    @Override
    //接收服务器发送的通知栏消息
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    //用户手动点击通知栏触发
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Message msg = MyApplication.getMessageHandler().obtainMessage();
        msg.obj = message;
        msg.what = 2;
        MyApplication.getMessageHandler().sendMessage(msg);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null rather than an index error; a register result
        // with one argument yields cmdArg1 as the id and cmdArg2 as null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each command updates its field only when the result code is 0; a failed command leaves
        // the previous value in place.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Only this path calls the login check; onReceiveRegisterResult below stores the
                // id without it.
                MyApplication.checkLogin();
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    //接收register命令返回的结果
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Any other command reaching this callback is ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }
}
