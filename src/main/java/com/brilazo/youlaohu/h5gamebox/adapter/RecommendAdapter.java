/*
 * Lists DownloadTask items as RedPacketViewHolder rows, each with an 8 dp top space. Every row
 * shares one click listener that opens the home tab, whichever row was tapped.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.holder.RedPacketViewHolder;
import com.brilazo.youlaohu.h5gamebox.model.DownloadTask;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class RecommendAdapter extends PagedListAdapter<DownloadTask> {
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            AppUtils.openHomeTab(activity);
        }
    };

    public RecommendAdapter(Activity activity, RecyclerView recyclerView, View topLayout, View bottomLayout) {
        super(activity, recyclerView, topLayout, bottomLayout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState adapter, int viewType) {
        return new RedPacketViewHolder(inflater, parent);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ParallaxState adapter, int position) {
        RedPacketViewHolder h = (RedPacketViewHolder) holder;
        // Binding, the listener and the spacing are all reapplied on each call, so a recycled
        // holder never keeps settings from its previous row.
        h.bind(items.get(position));
        h.setListener(itemClickListener);
        h.setTopSpace(AppUtils.dpToPx(activity, 8.0F));
    }
}
