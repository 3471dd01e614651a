/*
 * Turns raw picture resources into drawables through PictureParser, passing a search colour and a
 * replacement colour along with the target size. Both the state-list builder and the ImageView
 * setter are built on createPictureDrawable.
 */
package com.brilazo.youlaohu.h5gamebox.picture;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.ImageView;

/**
 * 从raw资源创建PictureDrawable及StateListDrawable的工具方法
 */
public class PictureDrawables {

  public static PictureDrawable createPictureDrawable(
          Context context, int resId, int searchColor, int replaceColor, int width, int height) {
    // Both colours and the size go straight to PictureParser; the drawable wraps only the parsed
    // Picture.
    PictureResult result = PictureParser.parse(context.getResources(), resId, searchColor, replaceColor, width, height);
    return new PictureDrawable(result.getPicture());
  }

  // 不处于state状态时使用normalColor, 处于state状态时使用stateColor
  public static StateListDrawable createStateListDrawable(
          Context context, int resId, int state, int searchColor, int normalColor, int stateColor, int size) {
    StateListDrawable stateListDrawable = new StateListDrawable();
    PictureDrawable normalDrawable = createPictureDrawable(context, resId, searchColor, normalColor, size, size);
    PictureDrawable stateDrawable = createPictureDrawable(context, resId, searchColor, stateColor, size, size);
    // A negative state value means the state is absent. The two entries are complementary, so
    // exactly one matches: with state_pressed, an unpressed view shows normalColor and a pressed
    // one shows stateColor. Both drawables are square at size.
    stateListDrawable.addState(new int[]{-state}, normalDrawable);
    stateListDrawable.addState(new int[]{state}, stateDrawable);
    return stateListDrawable;
  }

  public static void setPictureToView(
          Context context, ImageView imageView, int resId, int searchColor, int replaceColor, int width, int height) {
    // A null context or view makes this a no-op.
    if(context != null && imageView != null) {
      if(resId == 0) {
        // resId 0 clears the image instead of parsing anything.
        imageView.setImageDrawable(null);
        return;
      }

      PictureDrawable pic = createPictureDrawable(context, resId, searchColor, replaceColor, width, height);
      // Picture需要软件绘制
      if(Build.VERSION.SDK_INT >= 11) {
        imageView.setLayerType(1, null);
      }

      imageView.setImageDrawable(pic);
    }
  }
}
