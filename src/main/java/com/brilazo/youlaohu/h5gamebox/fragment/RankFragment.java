package com.brilazo.youlaohu.h5gamebox.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.brilazo.youlaohu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜: two rank lists (type 1 and type 2) in tabs.
 */
public class RankFragment extends TabPagerFragment {

    @Override
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>(2);
        fragments.add(GameTypeListFragment.newTypeInstance(1));
        fragments.add(GameTypeListFragment.newTypeInstance(2));
        return fragments;
    }

    @Override
    public String[] getTitles() {
        return activity.getResources().getStringArray(R.array.rank_type_title);
    }

    /**
     * MainActivity stacks its tab fragments in one container, so the view is shown only while
     * this is the primary tab.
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
