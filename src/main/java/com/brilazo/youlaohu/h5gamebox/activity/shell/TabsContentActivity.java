/*
 * Turns the shell screen into a tabbed pager. onCreate hides the single container, shows the
 * multi-fragment layout and styles the tab strip. The shell's first onStart then calls the
 * overridden loadContentFragment, which binds the subclass fragments and titles to the pager.
 * Because that override replaces the single-fragment load, createFragment is not used by this
 * loading path.
 */
package com.brilazo.youlaohu.h5gamebox.activity.shell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.tab.TabPagerAdapter;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.view.PagerSlidingTabStrip;

import java.util.List;

public abstract class TabsContentActivity extends MineContentShellActivity {

    abstract public List<Fragment> createFragments();

    abstract public String[] getTabTitles();

    protected TabPagerAdapter tabAdapter;

    protected  PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;

    private void initTabStrip() {
        int underlineHeight = 2;
        underlineHeight = AppUtils.dpToPx(this, underlineHeight);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(underlineHeight);
        // A colour of 0 is fully transparent, which hides the dividers between tabs.
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineHeight(AppUtils.dpToPx(this, 0));
        tabStrip.setIndicatorColor(context.getResources().getColor(R.color.indicator_color));
        tabStrip.setTabBackground(R.drawable.mask_light_pressed);
        int textSize = 16;
        // Converts 16 sp to pixels with the display's scaled density; at a density of 2.0 that
        // gives 32 px.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics());
        tabStrip.setTextSize(textSize);
        tabStrip.setTextColor(context.getResources().getColor(R.color.pagerSlidingTabStrip_def_text_color));
        tabStrip.setTabSelectTextColor(context.getResources().getColor(R.color
                .pagerSlidingTabStrip_selected_text_color));
    }

    @Override
    protected void loadContentFragment() {
        List<android.support.v4.app.Fragment> fragments = createFragments();
        String[] titles = getTabTitles();
        tabAdapter = new TabPagerAdapter
                (getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View container = findViewById(R.id.container);
        container.setVisibility(View.GONE);

        View multiContainer = findViewById(R.id.multiple_fragment_layout);
        multiContainer.setVisibility(View.VISIBLE);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.Indicator);
        initTabStrip();

        viewPager = (ViewPager) findViewById(R.id.gift_viewpager);
        // Keeps up to two pages on each side of the current one alive, so with three tabs none is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

    }
}
