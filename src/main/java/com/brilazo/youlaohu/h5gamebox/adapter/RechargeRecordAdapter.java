/*
 * Shows recharge records, carried as SimpleGame items, in a paged list as padded cards. Each card
 * shows the record's subtitle as its description, the progress value after a ￥ sign as the amount,
 * and the title after an order-number label. A record that is finished or not visible is struck
 * through and labelled.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.RechargeRecordViewHolder;
import com.brilazo.youlaohu.h5gamebox.model.SimpleGame;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class RechargeRecordAdapter extends PagedListAdapter<SimpleGame> {

    LayoutInflater layoutInflater;
    NumberFormat numberFormat;
    DateFormat dateFormat;

    public RechargeRecordAdapter(Activity activity, RecyclerView recyclerView, View headerView,
                                 View footerView) {
        super(activity, recyclerView, headerView, footerView);

        layoutInflater = LayoutInflater.from(activity);
        numberFormat = new DecimalFormat("#,###.##");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    }

    @Override
    public int getContentCount(ParallaxState state) {
        // A null list counts as empty and gives 0 content rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState state, int viewType) {
        // Inflated without a parent, so layout params are added below when absent. Padding is set
        // after the card background so the drawable's own padding does not replace the 16dp on
        // each side.
        View view = layoutInflater.inflate(R.layout.recharge_record_item, null);
        view.setBackgroundResource(R.drawable.card_bg);

        int padding = AppUtils.dpToPx(activity, 16);
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }
        view.setPadding(padding, padding, padding, padding);

        return new RechargeRecordViewHolder(view);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holderParam, ParallaxState state, int position) {
        if (RechargeRecordViewHolder.class.isInstance(holderParam)) {
            RechargeRecordViewHolder holder = (RechargeRecordViewHolder) holderParam;

            SimpleGame game = items.get(position);

            boolean finished = game.isFinished();
            boolean visible = game.isVisible();


            // Finished gives strikethrough and the expired label. Not finished but not visible
            // gives strikethrough and the unpaid label. Not finished and visible hides the label.
            // A record both finished and not visible shows expired, since finished is checked
            // first.
            holder.setStrikethrough(finished || !visible);


            holder.getDescriptionView().setText(game.getSubtitle());
            TextView expiredView = holder.getExpiredView();
            expiredView.setVisibility(((!finished && visible) ? View.GONE : View.VISIBLE));
            if (finished) {
                expiredView.setText(R.string.expired);
            } else if (!visible) {
                expiredView.setText(R.string.unpaid);
            }

            holder.getMoneyView().setText("￥" + game.getProgress());
            holder.getRechargeTimeView().setText("订单号: " + game.getTitle());
        }
    }
}
