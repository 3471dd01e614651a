package com.tencent.mm.sdk.modelbase;

/*
 * Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelbase.BaseResp:
 * the base of the responses WeChat hands back through IWXAPI.handleIntent.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
    }

    public int errCode;
    public String errStr;

    /** 1 auth, 2 message sent, 5 pay (ConstantsAPI.COMMAND_*). */
    public abstract int getType();
}
