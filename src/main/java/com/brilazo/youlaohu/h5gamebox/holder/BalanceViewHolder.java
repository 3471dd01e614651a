/*
 * Holds one balance row from balance_item_layout and exposes its title, time and money views so
 * the caller can fill them; it has no bind logic of its own. Like ArticleViewHolder, it turns
 * spacing into a divider instead of an offset.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class BalanceViewHolder extends BaseParallaxViewHolder {

    private TextView titleView;
    private TextView timeView;
    private TextView moneyView;
    private View divider;

    public BalanceViewHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.balance_item_layout, parent, false));
    }

    public BalanceViewHolder(View itemView) {
        super(itemView);
        // A view inflated elsewhere may have no layout params, so full width and wrapped height
        // are set to make the row still span the list.
        if (null == itemView.getLayoutParams()) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        moneyView.setGravity(Gravity.CENTER_VERTICAL);
        divider = itemView.findViewById(R.id.divider);
    }

    public TextView getMoneyView() {
        return moneyView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    @Override
    public void setSpacing(int spacing) {
        // The offset stays 0 whatever is passed; any positive value only shows the divider.
        super.setSpacing(0);
        if (spacing > 0)
            divider.setVisibility(View.VISIBLE);
        else
            divider.setVisibility(View.GONE);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
