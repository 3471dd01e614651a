/*
 * Paged adapter for ProgressRecord rows showing name, formatted time and the progress as a whole
 * number with a fixed suffix: green with a plus sign for gains, dark for zero or losses. A spacing
 * of 1 goes under each row except the last one before the end or the footer. Recycled holders have
 * their spacing reset to 0.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.BalanceViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.model.ProgressRecord;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

public class CoinRecordAdapter extends PagedListAdapter<ProgressRecord> {

    public CoinRecordAdapter(Activity activity, RecyclerView recyclerView, View header, View footer) {
        super(activity, recyclerView, header, footer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState state, int viewType) {
        return new BalanceViewHolder(inflater, parent);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder v, ParallaxState state, int position) {
        super.onBindContentViewHolder(v, state, position);
        BalanceViewHolder holder = (BalanceViewHolder) v;

        ProgressRecord record = items.get(position);
        holder.getTitleView().setText(record.getName());
        holder.getTimeView().setText(record.getFormattedTime());

        // The int cast truncates toward zero: 12.7 shows "+12", 0.4 shows "+0", -5.9 shows "-5",
        // and 0 takes the dark branch as "0".
        if (record.getProgress() > 0) {
            holder.getMoneyView().setText("+");
            holder.getMoneyView().append((int) record.getProgress() + " 金币");
            holder.getMoneyView().setTextColor(Color.parseColor("#51c332"));
        } else {
            holder.getMoneyView().setText((int) record.getProgress() + " 金币");
            holder.getMoneyView().setTextColor(Color.parseColor("#212121"));
        }

        // When a footer is present, getItemCount() counts it. With a count of 10, positions below
        // 8 get spacing 1 and position 8 gets 0; without a footer the cut-off is 9.
        if (hasFooter()) {
            if (position < getItemCount() - 2) {
                holder.setSpacing(1);
            } else {
                holder.setSpacing(0);
            }
        } else {
            if (position < getItemCount() - 1) {
                holder.setSpacing(1);
            } else {
                holder.setSpacing(0);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ((BaseParallaxViewHolder) holder).setSpacing(0);
    }

}
