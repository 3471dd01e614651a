package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/*
 * Stand-in for the Umeng push class com.umeng.message.UmengNotificationClickHandler.
 */
public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
