/*
 * Long-click callback that receives the view and its position and returns a boolean result.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.View;

public interface OnItemLongClickListener {

    boolean onItemLongClick(View v, int position);
}
