/*
 * The constructor and setClipRect are package-private, so only code in the picture package creates
 * or changes a result; code outside that package reads only the Picture.
 */
package com.brilazo.youlaohu.h5gamebox.picture;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * 解析得到的Picture及其边界
 */
public class PictureResult {

  private Picture picture;
  private RectF bounds;
  private RectF clipRect = null;

  PictureResult(Picture picture, RectF bounds) {
    this.picture = picture;
    this.bounds = bounds;
  }

  public Picture getPicture() {
    return picture;
  }

  void setClipRect(RectF clipRect) {
    this.clipRect = clipRect;
  }
}
