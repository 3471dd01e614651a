/*
 * Lets a subclass decide, through canClick, whether a click is forwarded to onClickAllowed.
 */
package com.brilazo.youlaohu.h5gamebox.account.view;

import android.view.View;

/**
 * <pre>
 * 点击事件，有条件的执行onclick
 * </pre>
 */
public abstract class ConditionalClickListener implements View.OnClickListener {

    protected abstract boolean canClick();

    public abstract void onClickAllowed(View v);


    @Override
    public void onClick(View v) {
        if (!canClick()) {
            onClickAllowed(v);
        }
    }
}
