/*
 * Behaves exactly like AppBarLayout.ScrollingViewBehavior, because its single override only calls
 * the superclass.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

public class MyScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior{

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, View target, View targetParent) {
        super.onStopNestedScroll(parent, target, targetParent);
    }
}
