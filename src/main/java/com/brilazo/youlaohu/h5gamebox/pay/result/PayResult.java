package com.brilazo.youlaohu.h5gamebox.pay.result;

import java.util.Map;

/**
 * Alipay's pay result map: resultStatus ("9000" = paid), result and memo.
 */
public class PayResult extends PayResultBase {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
