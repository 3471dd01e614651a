package com.umeng.message;

/*
 * Stand-in for the Umeng push interface com.umeng.message.IUmengRegisterCallback.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
