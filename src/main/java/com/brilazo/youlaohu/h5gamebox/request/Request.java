/*
 * Describes one gift request queued by RequestManager. It holds a sequence id, the gift, the user,
 * a batch flag and a cookie set after construction. Type is normalised so that 0 means receive and
 * any other value means pickup, and the endpoint is chosen from it. For example, type 5 is clamped
 * to 1 and gets giftPickupUrl, while a negative type is kept but also gets the pickup URL.
 */
package com.brilazo.youlaohu.h5gamebox.request;

import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;

public class Request {

    private int id;
    private GiftItem gift;
    private int type;
    private String url;
    private String user;
    /**
     * When true, RequestManager's worker stores a successful response's data on the gift as extra
     * info as well as its code.
     */
    private boolean batch = false;
    private String cookie;

    public Request() {
    }

    public Request(int id, GiftItem gift, int type, String user) {
        this.id = id;
        this.gift = gift;
        this.type = type;
        if (this.type > 1) {
            this.type = 1;
        }
        url = this.type == 0 ? ApiUrls.giftReceiveUrl : ApiUrls.giftPickupUrl;
        this.user = user;
    }

    public Request(int id, GiftItem gift, int type, String user, boolean batch) {
        this.id = id;
        this.gift = gift;
        this.type = type;
        if (this.type > 1) {
            this.type = 1;
        }
        url = this.type == 0 ? ApiUrls.giftReceiveUrl : ApiUrls.giftPickupUrl;
        this.user = user;
        this.batch = batch;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public boolean isBatch() {
        return batch;
    }

    public int getId() {
        return id;
    }

    public String getCookie() {
        return cookie;
    }

    public GiftItem getGift() {
        return gift;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Needs a non-null gift; only type 0 prints "receive".
        StringBuilder builder = new StringBuilder();
        builder.append("用户:").append(user).append(";");
        builder.append("礼包:").append(gift.getId()).append(";");
        builder.append(type == 0 ? "receive" : "pickup");
        return builder.toString();
    }
}
