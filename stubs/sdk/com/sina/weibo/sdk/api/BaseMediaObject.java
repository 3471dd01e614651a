package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/*
 * Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.api.BaseMediaObject.
 */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    Bitmap thumbImage;

    public void setThumbImage(Bitmap thumbImage) {
        this.thumbImage = thumbImage;
    }
}
