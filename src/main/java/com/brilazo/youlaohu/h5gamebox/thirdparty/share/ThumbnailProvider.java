package com.brilazo.youlaohu.h5gamebox.thirdparty.share;

import android.graphics.Bitmap;

/**
 * 分享控件缩略图提供者
 */
public interface ThumbnailProvider {

    /** 获取缩略图 */
    Bitmap getThumbnail();

}
