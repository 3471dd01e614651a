package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/*
 * Stand-in for the Umeng push class com.umeng.message.PushAgent: register hands out a
 * registration id (made once per process) to the callback and to getRegistrationId, and from
 * then on hands the push service's broadcasts to the handlers the app set. Action
 * com.umeng.message.MESSAGE, extra "body" the message as JSON (display_type, title, text,
 * ticker, custom): a "custom" message goes to the message handler's dealWithCustomMessage, any
 * other is a notification that its getNotification makes and that is posted; a tap on it
 * (action com.umeng.message.CLICK, the same body) goes to the click handler's
 * dealWithCustomAction.
 */
public class PushAgent {
    private static final String MESSAGE = "com.umeng.message.MESSAGE";
    private static final String CLICK = "com.umeng.message.CLICK";
    private static PushAgent instance;
    private String registrationId = "";
    private Context context;
    private Context listening;
    private int notifications;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String body = intent.getStringExtra("body");
            UMessage msg = new UMessage();
            String type;
            try {
                JSONObject json = new JSONObject(body);
                type = json.optString("display_type");
                msg.title = json.optString("title");
                msg.text = json.optString("text");
                msg.ticker = json.optString("ticker");
                msg.custom = json.optString("custom");
            } catch (JSONException e) {
                return;
            }
            if (CLICK.equals(intent.getAction())) {
                clickHandler.dealWithCustomAction(context, msg);
            } else if ("custom".equals(type)) {
                messageHandler.dealWithCustomMessage(context, msg);
            } else {
                Notification notification = messageHandler.getNotification(context, msg);
                Intent click = new Intent(CLICK).setPackage(context.getPackageName()).putExtra("body", body);
                notification.contentIntent = PendingIntent.getBroadcast(context, ++notifications, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(notifications, notification);
            }
        }
    };

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void register(final IUmengRegisterCallback callback) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        if (listening != context) {
            listening = context;
            IntentFilter filter = new IntentFilter(MESSAGE);
            filter.addAction(CLICK);
            context.registerReceiver(receiver, filter);
        }
        final String id = registrationId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(id);
            }
        });
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
