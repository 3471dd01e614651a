/*
 * Supplies a FragmentPagerAdapter with pages from a fixed fragment list and tab titles from a
 * parallel array, counting pages by the fragment list.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When the title array is missing or shorter than the fragment list, the position is used
        // as the title. For example, with 3 fragments and 2 titles, page 2 is titled "2".
        if (titles == null) {
            return "" + position;
        } else {
            if (position < titles.length) {
                return titles[position];
            } else {
                return "" + position;
            }
        }
    }
}
