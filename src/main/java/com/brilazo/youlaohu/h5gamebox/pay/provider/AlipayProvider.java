/*
 * Calls into com.alipay.sdk.app on a new thread with the order string. It then posts the returned
 * map to handler as a message with what = 1, which PayHandler.handleMessage reads into a
 * PayResult.
 */
package com.brilazo.youlaohu.h5gamebox.pay.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.alipay.sdk.app.a_2;

import java.util.Map;

public class AlipayProvider extends PayProvider {

    public AlipayProvider(Context context) {
        super(context);
    }

    @Override
    public void pay(final Activity activity, final String orderString) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                a_2 alipay = new a_2(activity);

                // 执行支付
                Map<String, String> result = alipay.b(orderString, true);

                // 转化为msg发送给主线程
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // handler comes from setHandler; NavigationHelper sets it before calling pay on
                // this path.
                handler.sendMessage(msg);
            }
        };

        // 开启线程支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
