/*
 * Turns two clicks at most 250 ms apart into one onDoubleClick call, keeping only the previous
 * click's time between calls.
 */
package com.brilazo.youlaohu.h5gamebox.view.scrolltotop;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener{

    //记录上次点击事件
    long lastClickTime;

    public abstract void onDoubleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        //两次点击时间差
        if(currentClickTime - lastClickTime <= 250){
            // Zeroing means a third quick click starts a new pair instead of firing again.
            lastClickTime = 0;
            onDoubleClick(v);
        }else{
            lastClickTime = currentClickTime;
        }
    }
}
