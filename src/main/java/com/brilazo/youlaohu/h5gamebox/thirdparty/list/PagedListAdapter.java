package com.brilazo.youlaohu.h5gamebox.thirdparty.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.h5gamebox.adapter.parallax.BaseParallaxAdapter;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged adapter backed by dataList. loadState 200 marks the "no more data" state.
 */
public class PagedListAdapter<T> extends BaseParallaxAdapter {

    public PagedListAdapter(Activity activity, RecyclerView recyclerView, View headerView, View footerView) {
        super(activity, recyclerView, headerView, footerView);
    }

    @Override
    public void showNoMore() {
        // Acts only when a footer exists and at least one item is loaded. Setting state 200 makes
        // canLoadMore return false from then on.
        if (footerView != null && getDataCount((ParallaxState) null) > 0) {
            loadState = 200;
            if (getDataCount((ParallaxState) null) > 0) {
                d(getItemCount() - 1);
            } else {
                m();
            }
        }
    }

    @Override
    public int getDataCount(ParallaxState parallaxState) {
        // A null list counts as zero items.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup viewGroup, ParallaxState parallaxState, int i) {
        return null;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState state, int position) {

    }

    @Override
    protected boolean canLoadMore() {
        return loadState == 200 ? false : super.canLoadMore();
    }

    @SuppressWarnings("unchecked")
    public void addData(List<T> data) {
        if (dataList == null) {
            dataList = new ArrayList();
        }
        if (data != null && data.size() > 0) {
            int count = dataList.size();
            int addCount = data.size();
            dataList.addAll(data);
            a(count, addCount);
        }
    }

}
