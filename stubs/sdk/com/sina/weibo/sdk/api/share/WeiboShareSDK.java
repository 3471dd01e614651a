package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.share.WeiboShareSDK. The API
 * it gives acts as an installed Weibo app that takes multi-part messages (API level 10351)
 * and reports each request it is given as sent.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return 10351;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return request != null;
            }
        };
    }
}
