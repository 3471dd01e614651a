/*
 * Binds the header row of a parallax list: a self-scrolling pager with its indicators and a
 * four-cell shortcut grid. The constructor resolves every view once and attaches the grid click
 * handlers, so binding code only fills in content. The getters expose the pager, the linear
 * indicator and the four icons. Each shortcut opens a screen with the clicked view's context, and
 * the fourth runs a login check first.
 */
package com.brilazo.youlaohu.h5gamebox.list.holder;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.activity.AnnouncementActivity;
import com.brilazo.youlaohu.h5gamebox.activity.CategoryActivity;
import com.brilazo.youlaohu.h5gamebox.activity.MiniGameActivity;
import com.brilazo.youlaohu.h5gamebox.activity.SignInActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.view.autoviewpager.AutoScrollViewPager;
import com.brilazo.youlaohu.h5gamebox.view.autoviewpager.LinearIndicator;

import me.relex.circleindicator.CircleIndicator;

public class HomeHeaderHolder extends ParallaxState.ParallaxViewHolder {

    /**
     * Views are found once in the constructor and kept here, so rebinding the holder needs no
     * further lookups.
     */
    private AutoScrollViewPager viewPager;
    private CircleIndicator circleIndicator;
    private GridLayout gridLayout;
    private LinearLayout gridItem0;
    private ImageView gridItemIcon0;
    private TextView gridItemTitle0;
    private LinearLayout gridItem1;
    private ImageView gridItemIcon1;
    private TextView gridItemTitle1;
    private LinearLayout gridItem2;
    private ImageView gridItemIcon2;
    private TextView gridItemTitle2;
    private LinearLayout gridItem3;
    private ImageView gridItemIcon3;
    private TextView gridItemTitle3;
    private LinearIndicator linearIndicator;

    /**
     * Precondition: the inflated item layout must contain every id used below, because each cell's
     * children are looked up on the cell found just before.
     */
    public HomeHeaderHolder(View itemView) {
        super(itemView);
        viewPager = (AutoScrollViewPager) itemView.findViewById(R.id.viewpager);
        circleIndicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
        gridLayout = (GridLayout) itemView.findViewById(R.id.gridlayout);
        // Cells are looked up inside the grid, and each icon and title inside its own cell, so
        // every search stays within that subtree.
        gridItem0 = (LinearLayout) gridLayout.findViewById(R.id.grid_item_0);
        gridItemIcon0 = (ImageView) gridItem0.findViewById(R.id.grid_item_icon_0);
        gridItemTitle0 = (TextView) gridItem0.findViewById(R.id.grid_item_txt_0);
        gridItem1 = (LinearLayout) gridLayout.findViewById(R.id.grid_item_1);
        gridItemIcon1 = (ImageView) gridItem1.findViewById(R.id.grid_item_icon_1);
        gridItemTitle1 = (TextView) gridItem1.findViewById(R.id.grid_item_txt_1);
        gridItem2 = (LinearLayout) gridLayout.findViewById(R.id.grid_item_2);
        gridItemIcon2 = (ImageView) gridItem2.findViewById(R.id.grid_item_icon_2);
        gridItemTitle2 = (TextView) gridItem2.findViewById(R.id.grid_item_txt_2);
        gridItem3 = (LinearLayout) gridLayout.findViewById(R.id.grid_item_3);
        gridItemIcon3 = (ImageView) gridItem3.findViewById(R.id.grid_item_icon_3);
        gridItemTitle3 = (TextView) gridItem3.findViewById(R.id.grid_item_txt_3);
        // The first three cells open fixed screens with no checks, using the context of the
        // clicked view.
        gridItem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnouncementActivity.start(v.getContext());
            }
        });
        gridItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryActivity.start(v.getContext());
            }
        });
        gridItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiniGameActivity.start(v.getContext());
            }
        });
        // The fourth cell is the only one that depends on the account: a user who is not logged in
        // gets the login screen instead of the sign-in screen.
        gridItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AccountManager.isLoggedIn(v.getContext())){
                    LoginActivity.start(v.getContext());
                }else{
                    SignInActivity.start(v.getContext());
                }
            }
        });
        linearIndicator = (LinearIndicator) itemView.findViewById(R.id.linearindicator);
    }

    /**
     * Icons are exposed so binding code can load images into them; the titles and the circle
     * indicator have no getters.
     */
    public ImageView getGridItemIcon0() {
        return gridItemIcon0;
    }

    public ImageView getGridItemIcon2() {
        return gridItemIcon2;
    }

    /**
     * Always returns 0, whatever the views hold.
     */
    public int getHeaderCount() {
        return 0;
    }

    public ImageView getGridItemIcon3() {
        return gridItemIcon3;
    }

    /**
     * Binding code sets the pager's content and scrolling through this getter; the holder itself
     * never touches it after lookup.
     */
    public AutoScrollViewPager getViewPager() {
        return viewPager;
    }

    public ImageView getGridItemIcon1() {
        return gridItemIcon1;
    }

    public LinearIndicator getLinearIndicator() {
        return linearIndicator;
    }
}
