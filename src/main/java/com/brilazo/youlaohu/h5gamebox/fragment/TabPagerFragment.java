/*
 * Abstract base for screens built from a tab strip over a view pager. Once the view is created,
 * setupViews finds the strip and the pager in the inflated layout and styles the strip. It then
 * asks the subclass for its page fragments and titles and links the strip to the pager. A search
 * menu item opens the search screen; other items get the default handling.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.search.SearchActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.tab.TabPagerAdapter;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.view.PagerSlidingTabStrip;

import java.util.List;

public abstract class TabPagerFragment extends BaseFragment {

    protected PagerSlidingTabStrip tabStrip;
    
    protected ViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;

    private void setupViews(View view) {
        // The strip is looked up first because styleTabs writes straight into it.
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.Indicator);
        styleTabs();
        viewPager = (ViewPager) view.findViewById(R.id.gift_viewpager);
        List<Fragment> fragments = getFragments();
        String[] titles = getTitles();
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The pager already holds its adapter when the strip is linked to it.
        tabStrip.setViewPager(viewPager);
    }
    
    /**
     * Called during each view creation; its list is passed together with the getTitles array to
     * the same adapter.
     */
    public abstract List<Fragment> getFragments();
    public abstract String[] getTitles();

    private void styleTabs() {
        int indicatorThickness = AppUtils.dpToPx(activity, 2.0F);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(indicatorThickness);
        tabStrip.setDividerColor(0);
        // Zero dp gives a zero underline height, so only the 2 dp indicator marks the selected
        // tab.
        int tabHeight = AppUtils.dpToPx(activity, 0.0F);
        tabStrip.setUnderlineHeight(tabHeight);
        tabStrip.setIndicatorColor(activity.getResources().getColor(R.color.indicator_color));
        tabStrip.setTabBackground(R.drawable.mask_light_pressed);
        // 14 sp is converted to pixels with the current display metrics, so the size follows the
        // user's font scale.
        int textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabStrip.setTextSize(textSize);
        tabStrip.setTextColor(activity.getResources().getColor(R.color.pagerSlidingTabStrip_def_text_color));
        tabStrip.setTabSelectTextColor(activity.getResources().getColor(R.color.pagerSlidingTabStrip_selected_text_color));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflated with no parent, so the root takes no layout parameters from the container.
         return inflater.inflate(R.layout.viewpager_fragment, null);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Returning true marks the search item as handled.
        if (item.getItemId() == R.id.action_search) {
            SearchActivity.launch(activity);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }
}
