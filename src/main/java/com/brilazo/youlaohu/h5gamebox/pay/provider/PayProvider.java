/*
 * Base for payment providers. It holds the context and an optional PayHandler that subclasses post
 * results to, and pay starts a payment from an order string.
 */
package com.brilazo.youlaohu.h5gamebox.pay.provider;

import android.app.Activity;
import android.content.Context;

import com.brilazo.youlaohu.h5gamebox.pay.NavigationHelper.PayHandler;

public abstract class PayProvider {
    protected PayHandler handler;
    protected Context context;

    public PayProvider(Context context) {
        this.context = context;
    }

    public void setHandler(PayHandler handler) {
        this.handler = handler;
    }

    public abstract void pay(Activity activity, String signedOrderReq);

}
