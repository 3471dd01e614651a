/*
 * Callback that receives the clicked view and its adapter position.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View v, int position);
}
