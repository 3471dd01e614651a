package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/*
 * Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelpay.PayResp:
 * the pay response (type 5, ConstantsAPI.COMMAND_PAY_BY_WX).
 */
public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }
}
