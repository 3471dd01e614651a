/*
 * Maps a numeric payment type to a provider instance, creating a new provider on each call.
 */
package com.brilazo.youlaohu.h5gamebox.pay.provider.factory;

import android.content.Context;

import com.brilazo.youlaohu.h5gamebox.pay.provider.AlipayProvider;
import com.brilazo.youlaohu.h5gamebox.pay.provider.PayProvider;
import com.brilazo.youlaohu.h5gamebox.pay.provider.WxPayProvider;

public class PayProviderFactory {

    public static PayProvider create(Context context, int payType) {
        PayProvider provider = null;

        // 1 gives WxPayProvider and 2 gives AlipayProvider. Any other value leaves provider null,
        // and that null is returned as is.
        switch (payType) {
            case 1:
                provider = new WxPayProvider(context);
                break;
            case 2:
                provider = new AlipayProvider(context);
                break;
        }

        return provider;
    }

}
