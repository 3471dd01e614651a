/*
 * Hosts a ViewPager of gift lists below a tab strip styled in code. onCreate turns on the options
 * menu and stores the activity in activity2; onViewCreated then calls initViews, which finds the
 * views, styles the strip, and builds a pager from a single GiftListFragment for the gift index
 * with type 1. Tab titles come from a string-array resource. activity2 must be set before
 * initTabStrip runs, and the onCreate-before-onViewCreated order makes sure it is.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.view.PagerSlidingTabStrip;
import com.brilazo.youlaohu.h5gamebox.adapter.tab.TabPagerAdapter;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerFragment extends VisibilityFragment {


    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    /**
     * Set in onCreate and used for resources and unit conversion while the views are built.
     */
    private Activity activity2;

    private void initTabStrip() {
        // A 2dp indicator, converted to pixels for the current screen.
        int indicatorHeight = AppUtils.dpToPx(activity2, 2.f);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(indicatorHeight);
        // Colour 0 is fully transparent, so no dividers show between tabs.
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight(AppUtils.dpToPx(activity2, 0.f));
        tabStrip.setIndicatorColor(activity2.getResources().getColor(R.color.indicator_color));
        tabStrip.setTabBackground(R.drawable.mask_light_pressed);
        // 14sp converted to pixels; with a scaled density of 2.0 this gives 28.
        int ts = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabStrip.setTextSize(ts);
        tabStrip.setTextColor(activity2.getResources().getColor(R.color.pagerSlidingTabStrip_def_text_color));
        tabStrip.setTabSelectTextColor(activity2.getResources().getColor(R.color.pagerSlidingTabStrip_selected_text_color));
    }

    private void initViews(View view) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.Indicator);
        initTabStrip();
        viewPager = (ViewPager) view.findViewById(R.id.gift_viewpager);
        // Room for two pages, but only one fragment is added.
        List<Fragment> list = new ArrayList<Fragment>(2);
        list.add(GiftListFragment.newInstance(ApiUrls.giftIndexUrl, 1));
        String[] titles = activity2.getResources().getStringArray(R.array.gift_type_title);
        // The child fragment manager makes this fragment own the page fragments, so they follow
        // its lifecycle.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), list, titles);
        viewPager.setAdapter(pagerAdapter);
        // The strip is bound to the pager before it is hidden, so it still tracks the pager if it
        // is shown again.
        tabStrip.setViewPager(viewPager);
        // only one page, so the tab strip is hidden
        tabStrip.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called; both menu overrides only delegate to the
        // superclass.
        setHasOptionsMenu(true);
        activity2 = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout params from XML are not applied against
        // the container.
        return inflater.inflate(R.layout.viewpager_fragment, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
