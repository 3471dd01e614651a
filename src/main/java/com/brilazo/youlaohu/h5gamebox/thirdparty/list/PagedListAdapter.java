/*
 * Adds a growable item list, appends with range notifications and an end-of-list footer state to
 * the parallax footer adapter. getContentCount is the loaded item count, which ListDataHelper uses
 * to choose between in-list and full-screen loading, error and empty states.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxWithFooterAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged adapter backed by items. footerState stateEnd (200) marks the "no more data" state.
 */
public class PagedListAdapter<T> extends ParallaxWithFooterAdapter<T> {

    public PagedListAdapter(Activity activity, RecyclerView recyclerView, View headerView, View footerView) {
        super(activity, recyclerView, headerView, footerView);
    }

    @Override
    public void showEnd() {
        // Acts only when a footer exists and at least one item is loaded. Setting stateEnd makes
        // canLoadMore return false from then on.
        if (footerView != null && getContentCount((ParallaxState) null) > 0) {
            footerState = stateEnd;
            if (getContentCount((ParallaxState) null) > 0) {
                refreshFooter();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getContentCount(ParallaxState parallaxState) {
        // The state argument is ignored, and a list that does not exist yet counts as 0.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, ParallaxState parallaxState, int i) {
        // Returns no holder and binds nothing here; rows appear only through overrides.
        return null;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState state, int position) {

    }

    protected boolean canLoadMore() {
        return footerState != stateEnd;
    }

    @SuppressWarnings("unchecked")
    public void addData(List<T> data) {
        if (items == null) {
            // The list is created on the first append as a raw ArrayList, hence the unchecked
            // suppression.
            items = new ArrayList();
        }
        if (data != null && data.size() > 0) {
            int count = items.size();
            int addCount = data.size();
            items.addAll(data);
            // Positions are item indices: with 10 items, adding 5 notifies an insert of 5 at
            // position 10. A null or empty list changes nothing.
            notifyItemRangeInserted(count, addCount);
        }
    }

}
