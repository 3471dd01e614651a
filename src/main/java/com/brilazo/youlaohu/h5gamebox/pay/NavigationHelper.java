/*
 * Runs one payment at a time. navigate posts a signed order request to the server, picks a payment
 * provider from the reply and starts it. finishPay ends the attempt: it calls back, broadcasts
 * success locally and clears state. The busy flag, orderNum and callback are shared across these
 * steps: navigate sets them, the provider runs, and finishPay resets them. Alipay results come
 * back through PayHandler, which turns the result status into a finishPay call.
 */
package com.brilazo.youlaohu.h5gamebox.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.constants.ActionConstants;
import com.brilazo.youlaohu.h5gamebox.pay.provider.NavigationCallback;
import com.brilazo.youlaohu.h5gamebox.pay.provider.PayProvider;
import com.brilazo.youlaohu.h5gamebox.pay.provider.factory.PayProviderFactory;
import com.brilazo.youlaohu.h5gamebox.pay.result.PayResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;
import com.util.DeviceInfo;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付功能对外主要接口类
 */
public class NavigationHelper {
    private final String tag = "PayCenter";

    private Context context;
    private String orderNum;//订单id
    private String tradeNo;//支付平台返回的订单号

    /**
     * Set by both navigate methods and cleared only in finishPay. While it is true, further
     * navigate calls return silently without invoking their callback.
     */
    private boolean busy = false;//是否忙,在没支付前不允许第二次接口调用.
    private NavigationCallback callback;

    public NavigationHelper(Context context) {
        this.context = context;
    }

    /**
     * 调用服务器生成内购订单.
     *
     * @param type                #支付渠道#
     * @param price               #支付金额#
     * @param navigationCallback #支付结果回调#
     */
    public void navigate(final Activity activity, final String type, int price,
                                  final NavigationCallback navigationCallback) {
        if (busy) {
            return;
        }
        busy = true;
        callback = navigationCallback;
        final String payType = type;

        String baseUrl = ApiUrls.baseUrlWithSlash;
        String url = baseUrl + "app/pay/rpay/";

        // The request is signed with the device id. paytype, price, device and fromid are sent
        // with the POST.
        RequestParams params = new SignedRequestParams(DeviceInfo.getDeviceId(context));
        params.put("paytype", payType);
        params.put("price", price);
        params.put("device", "android");
        params.put("fromid", AppUtils.getChannelIdOrDefault(context));

        HttpClient.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                // If the network is reachable at failure time, the timeout message is used;
                // otherwise the no-network message is used. Both end the attempt with code 0.
                boolean netConnected = isNetworkAvailable(context);
                String msg = context.getResources().getString(netConnected ? R.string.net_time_out : R.string.no_network);

                finishPay(false, 0, msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    String jsonStr = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // status, code and msg are read with getters that throw when the key is
                        // missing. A reply lacking any of them therefore ends in the JSONException
                        // branch, even when payment data is present.
                        boolean status = json.getBoolean("status");
                        int code = json.getInt("code");
                        String msg = json.getString("msg");

                        if (status) {
                            JSONObject payData = json.getJSONObject("data");

                            // orderNum is kept until finishPay so that the callback can report it.
                            orderNum = payData.getString("ordernum");
                            // For wxpay, the nested data object is serialized back to a string for
                            // provider 1. Any other paytype value reads data.request and uses
                            // provider 2.
                            if ("wxpay".equals(payType)) {
                                JSONObject wxData = payData.getJSONObject("data");

                                // 1: 微信支付
                                PayProvider provider = PayProviderFactory.create(context, 1);
                                provider.pay(activity, wxData.toString());
                            } else {
                                String request = payData.getString("request");

                                // 2: 支付宝支付
                                PayProvider provider = PayProviderFactory.create(context, 2);
                                // Only this branch gets a PayHandler; its result arrives later and
                                // calls finishPay. The wxpay branches set no handler here, so for
                                // them busy stays true until something calls the public finishPay.
                                provider.setHandler(new PayHandler());
                                provider.pay(activity, request);
                            }

                        } else {
                            // The server's own code and message are passed through unchanged, with
                            // isSuccess false.
                            finishPay(status, code, msg);
                        }
                    } catch (JSONException e) {
                        finishPay(false, 0, e.getMessage());
                    } catch (Exception e) {
                        // Any other exception thrown while starting the provider is reported the
                        // same way, with code 0 and the exception's message.
                        finishPay(false, 0, e.getMessage());
                    }
                } else {
                    // A null or empty body is treated like a transport failure.
                    boolean netConnected = isNetworkAvailable(context);
                    String msg = context.getResources().getString(netConnected ? R.string.net_time_out : R.string.no_network);

                    finishPay(false, 0, msg);
                }
            }
        });
    }

    /**
     * Skips the server round trip: orderString goes straight to provider 1. orderNum is not set
     * here, so the callback later reports whatever orderNum already holds, which is null after
     * construction or after a previous finishPay.
     */
    public void navigate(final Activity activity, String orderString,
                               final NavigationCallback navigationCallback) {
        if (busy) {
            return;
        }
        busy = true;
        callback = navigationCallback;

        // 1: 微信支付
        PayProvider provider = PayProviderFactory.create(activity, 1);
        provider.pay(activity, orderString);
    }
    /**
     *取消对支付功能的持有或依赖.
     *
     * @param isSuccess             #支付状态#
     * @param errCode               #错误号#
     * @param errMsg                #错误信息#
     */
    public void finishPay(boolean isSuccess, int errCode, String errMsg) {
        // Cleared first, before the callback runs.
        busy = false;

        if (callback != null) {
            callback.onPayFinish(isSuccess, errCode, errMsg, orderNum);
        }

        // Only a success sends PAY_SUCCESS_ACTION, and it goes through LocalBroadcastManager, so
        // only receivers registered in this app's process get it.
        if(isSuccess) {
            Intent intent = new Intent(ActionConstants.PAY_SUCCESS_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // State is cleared only after the callback and the broadcast, so the callback still sees
        // orderNum.
        orderNum = null;
        tradeNo = null;
        callback = null;
    }

    /**
     * Created in navigate for the Alipay path. It is bound to the looper of the thread that
     * constructs it, so handleMessage runs on that thread.
     */
    public class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what == 1, as posted by AlipayProvider, is handled. Other messages are ignored
            // and leave busy set.
            switch (msg.what) {
                case 1:
                    String resultStatus;
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    boolean isSuccess = false;
                    int errCode = 0;
                    String errMsg = null;
                    // Putting the constant first in equals makes a null status count as a failure.
                    // For example, status "4000" gives errCode -1 and errMsg "支付失败:4000".
                    if ("9000".equals(resultStatus)) {
                        isSuccess = true;
                        errMsg = "success";
                    } else {
                        isSuccess = false;
                        errCode = -1;
                        errMsg = "支付失败:" + resultStatus;
                    }
                    finishPay(isSuccess, errCode, errMsg);
                    break;
            }
        }
    }

}
