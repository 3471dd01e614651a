/*
 * Registers the device as a guest account over HTTP and signs that account in locally. register
 * posts the device id and channel to the guest endpoint, parses the JSON reply and builds a
 * UserInfo2. It passes that user to AccountManager.loginUser, then reports the outcome through
 * GuestLoginCallback. GameTipDialog creates one per dialog and calls register for each accepted
 * guest tap.
 */
package com.brilazo.youlaohu.h5gamebox.dialog;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.SignedRequestParams;

import com.util.DeviceInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

//游客登录
public class GuestLogin {

    Context context;

    String registerUrl;

    GuestLoginCallback callback;

    public GuestLogin(Context context, GuestLoginCallback callback) {
        this.context = context;
        // Built once per instance from ApiUrls.baseUrl.
        this.registerUrl = ApiUrls.baseUrl + "app/reg/guest/";
        this.callback = callback;
    }

    public void register() {
        // The device id goes both into the SignedRequestParams constructor and into the device_id
        // field.
        RequestParams signedRequestParams = new SignedRequestParams(DeviceInfo.getDeviceId(context));
        signedRequestParams.put("device_id", DeviceInfo.getDeviceId(context));
        // fromid falls back to the default channel when the manifest gives none.
        signedRequestParams.put("fromid", AppUtils.getChannelIdOrDefault(context));
        MyApplication.addDeviceToken(signedRequestParams);
        HttpClient.post(context, registerUrl, signedRequestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if(bytes != null && bytes.length > 0) {
                    // The body is decoded with the platform default charset before parsing.
                    String message = new String(bytes);
                    try {
                        JSONObject jsonObj = new JSONObject((message));
                        // status, code and msg are all required: if one is missing, a
                        // JSONException is thrown and the flow ends in onFailure2 with the
                        // exception text.
                        boolean status = jsonObj.getBoolean("status");
                        jsonObj.getInt("code");
                        String msg = jsonObj.getString("msg");
                        if (status) {
                            UserInfo2 userInfo2;
                            JSONObject data = jsonObj.getJSONObject("data");
                            // isNull is true both when avatarhd is absent and when it is JSON
                            // null. In that case a minimal user is built from data, with username
                            // and nickname set to a fixed prefix plus the uid.
                            if (data.isNull("avatarhd")) {
                                userInfo2 = new UserInfo2();
                                userInfo2.loaded = true;
                                userInfo2.uid = data.getString("uid");
                                userInfo2.mobile = data.getString("mobile");
                                userInfo2.username = "星桥游客_" + data.getString("uid");
                                userInfo2.nickname = userInfo2.username;
                            } else {
                                // fromJson receives the whole response object, not data.
                                userInfo2 = UserInfo2.fromJson(jsonObj);
                            }
                            // The user is stored before onSuccess2, so anything launched from the
                            // callback already sees the login.
                            AccountManager.loginUser(context, userInfo2);
                            if (callback != null) {
                                callback.onSuccess2();
                            }
                        } else {
                            if (callback != null) {
                                // The server's msg text is passed on unchanged.
                                callback.onFailure2(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        final String errorMessage = e.getMessage();
                        if (callback != null) {
                            callback.onFailure2(errorMessage);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (callback != null) {
                    // throwable can be null, in which case onFailure2 receives null.
                    callback.onFailure2(throwable != null ? throwable.getMessage() : null);
                }

            }
        });
    }

    /**
     * onSuccess2 runs after the user is stored; onFailure2 receives the server msg, an exception
     * message, or null.
     */
    public interface GuestLoginCallback {
        void onSuccess2();
        void onFailure2(String errorMessage);
    }
}
