/*
 * Tabbed balance-detail screen: createFragments builds three BalanceListFragments, created with
 * indices 0, 1 and 2, and getTabTitles reads the tab names from a string array. createFragment
 * returns null, and the content comes from the fragment list instead.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.shell.TabsContentActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.BalanceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额明细(聚合)
 */
public class BalanceActivity extends TabsContentActivity {

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BalanceActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public Fragment createFragment() {
        return null;
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.consume_detail);
    }

    @Override
    public List<Fragment> createFragments() {
        // Capacity 3 matches the three fragments added below, in the same order as their indices
        // 0, 1 and 2.
        List<Fragment> fragments = new ArrayList<>(3);
        BalanceListFragment balanceListFragment = BalanceListFragment.newInstance(0);
        fragments.add(balanceListFragment);

        BalanceListFragment marginListFragment = BalanceListFragment.newInstance(1);
        fragments.add(marginListFragment);

        BalanceListFragment rebateListFragment = BalanceListFragment.newInstance(2);
        fragments.add(rebateListFragment);

        return fragments;
    }

    @Override
    public String[] getTabTitles() {
        // The titles come from a resource array.
        return getResources().getStringArray(R.array.balance_tab_title);
    }
}
