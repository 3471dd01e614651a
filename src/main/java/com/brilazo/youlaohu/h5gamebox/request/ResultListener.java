/*
 * Notified on the main thread with each gift whose request succeeded.
 */
package com.brilazo.youlaohu.h5gamebox.request;

import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;

public interface ResultListener {

    void onResult(GiftItem item);
}
