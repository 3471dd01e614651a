package com.brilazo.youlaohu.h5gamebox.fragment;

import android.view.View;

/**
 * Shows its view only while its menu is visible.
 */
public class VisibilityFragment extends BaseFragment {

    /**
     * Follows the menu-visibility flag with the root view, showing it when true and removing it
     * from layout when false. Before the view exists, only the flag is stored.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        View view = getView();
        if (view != null) {
            view.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }
}
