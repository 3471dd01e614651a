/*
 * Receives the outcome of one payment attempt, including its order number.
 */
package com.brilazo.youlaohu.h5gamebox.pay.provider;

public interface NavigationCallback {

    void onPayFinish(boolean isSuccess, int errCode, String errMsg, String orderNum);

}
