package com.brilazo.youlaohu.h5gamebox.request;

import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;

/**
 * Result of one gift request, filled in on the worker thread and read on the main thread.
 */
public class RequestResult {
    int code;
    String message;
    GiftItem gift;
    boolean success;

    public GiftItem getGift() {
        return gift;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores the returned data on the gift as the gift code, and also as extra info when extraInfo
     * is true. Does nothing when no gift is set.
     */
    public void dispatchData(String data, boolean extraInfo) {
        if (gift != null) {
            if (extraInfo) {
                gift.setExtraInfo(data);
            }
            gift.setCode(data);
        }
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setGift(GiftItem gift) {
        this.gift = gift;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
