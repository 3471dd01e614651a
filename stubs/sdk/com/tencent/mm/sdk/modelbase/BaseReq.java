package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelbase.BaseReq:
 * the base of the requests handed to IWXAPI.sendReq. Only the members the app uses.
 */
public abstract class BaseReq {
    public String transaction;
}
