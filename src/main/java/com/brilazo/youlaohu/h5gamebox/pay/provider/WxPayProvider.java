package com.brilazo.youlaohu.h5gamebox.pay.provider;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat Pay: sends the server's prepay parameters (appid, partnerid, prepayid, package,
 * noncestr, timestamp, sign) to WeChat. The result, also for a request WeChat cannot use, comes
 * back through wxapi/WXPayEntryActivity.
 */
public class WxPayProvider extends PayProvider {

    public WxPayProvider(Context context) {
        super(context);
    }

    @Override
    public void pay(Activity activity, String signedOrderReq) {
        JSONObject json;
        try {
            json = new JSONObject(signedOrderReq);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        PayReq req = new PayReq();
        req.appId = json.optString("appid");
        req.partnerId = json.optString("partnerid");
        req.prepayId = json.optString("prepayid");
        req.packageValue = json.optString("package");
        req.nonceStr = json.optString("noncestr");
        req.timeStamp = json.optString("timestamp");
        req.sign = json.optString("sign");

        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.sendReq(req);
    }
}
