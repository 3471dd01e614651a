package com.brilazo.youlaohu.h5gamebox.account.login;

/**
 * 简单回调方式。
 */
public interface IntCallback
{
    /**
     * 回调结果
     */
    void onResult(int result);
}
