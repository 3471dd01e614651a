/*
 * Receives WeChat payment results and passes them to the application's navigator through
 * finishPay. onCreate builds its own API object and handles the launching intent. onNewIntent
 * swaps in a later intent and handles it too, so a reused instance still reports. For a pay
 * response, code -2 shows the cancel_payment text and reports failure with no message, -1 shows
 * and reports errStr, and 0 shows pay_complete and reports success.
 */
package com.brilazo.youlaohu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private final String TAG = "WXPayEntryActivity";
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest result.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5: pay response
        if (baseResp.getType() == 5) {
            MyApplication application = MyApplication.getInstance();
            if (baseResp.errCode == -2) {
                Toast.makeText(this, R.string.cancel_payment, Toast.LENGTH_SHORT).show();
                application.getNavigator().finishPay(false, baseResp.errCode, "");
            } else if (baseResp.errCode == -1) {
                Toast.makeText(this, baseResp.errStr, Toast.LENGTH_SHORT).show();
                application.getNavigator().finishPay(false, baseResp.errCode, baseResp.errStr);
            } else if (baseResp.errCode == 0) {
                Toast.makeText(this, R.string.pay_complete, Toast.LENGTH_SHORT).show();
                application.getNavigator().finishPay(true, baseResp.errCode, "");
            }
            // Any other code reports nothing but still closes.
            finish();
        }
    }
}
