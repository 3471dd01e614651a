/*
 * Single callback that receives the PageResult of a load, whether it succeeded or failed.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;

public interface ResponseCallback {
    void onResult(PageResult result);
}
