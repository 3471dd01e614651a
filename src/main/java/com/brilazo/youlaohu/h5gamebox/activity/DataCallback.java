/*
 * Callback for one load result: success flag, code, prompt, game info, gift items, a more-data
 * flag and a data pid.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;

import java.util.List;

public interface DataCallback {
    void onResult(boolean result, int code, String prompt, GameInfo gameInfo, List<GiftItem> resultList, boolean needMoreData, String dataPid);
}
