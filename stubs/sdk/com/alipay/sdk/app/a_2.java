package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the Alipay SDK class PayTask under its shrunk name com.alipay.sdk.app.a_2 as the
 * app calls it: b(orderInfo, showLoading) = payV2. Always answers unpaid: resultStatus 6001
 * (the user cancelled).
 */
public class a_2 {

    public a_2(Activity activity) {
    }

    public Map<String, String> b(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
