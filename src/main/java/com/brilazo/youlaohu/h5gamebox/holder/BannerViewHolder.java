/*
 * Holds a banner row with a ViewPager and a horizontal picture list. It configures the list once
 * in the constructor and hands it out through getPicList so the caller can attach an adapter.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;

public class BannerViewHolder extends BaseParallaxViewHolder {
    private ViewPager viewPager;
    private RecyclerView picList;

    public BannerViewHolder(View itemView) {
        super(itemView);

        viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
        picList = (RecyclerView) itemView.findViewById(R.id.pic_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picList.setLayoutManager(linearLayoutManager);
        picList.addItemDecoration(new ParallaxDivider(0, 0));
        // Replaces the 1dp default offset from BaseParallaxViewHolder with 0, so the banner
        // reports no offset.
        setSpacing(0);
    }

    public RecyclerView getPicList() {
        return picList;
    }
}
