package com.umeng.message.entity;

/*
 * Stand-in for the Umeng push class com.umeng.message.entity.UMessage: the fields the app reads.
 */
public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public String custom;
}
