/*
 * Callback that reports an action chosen for a gift item, along with its type string.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;

public interface ActionCallback {
    void onActionChosen(GiftItem item, String type);
}
