/*
 * Holds the four text views of one recharge record row, and callers fill them through the getters.
 * setStrikethrough marks the amount by changing only the strikethrough paint flag on the money
 * view, so the mark can be turned on and off as rows are recycled.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class RechargeRecordViewHolder extends RecyclerView.ViewHolder {


    private TextView descriptionView;
    private TextView rechargeTimeView;
    private TextView expiredView;
    private TextView moneyView;

    public RechargeRecordViewHolder(View view) {
        super(view);

        descriptionView = (TextView) view.findViewById(R.id.tv_description);
        rechargeTimeView = (TextView) view.findViewById(R.id.tv_recharge_time);
        expiredView = (TextView) view.findViewById(R.id.tv_expired);
        moneyView = (TextView) view.findViewById(R.id.tv_money);
    }

    public TextView getMoneyView() {
        return moneyView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getRechargeTimeView() {
        return rechargeTimeView;
    }

    public void setStrikethrough(boolean strikethrough) {
        // Toggles only the strikethrough flag; other paint flags such as anti-aliasing are
        // kept.
        int flags = moneyView.getPaintFlags();
        // Setting true twice leaves a single flag set, and false clears it even if it was never
        // set. Calling this on every bind therefore gives the same result whatever the previous
        // state was.
        moneyView.setPaintFlags(strikethrough ? (flags | Paint.STRIKE_THRU_TEXT_FLAG) : (flags & ~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    public TextView getExpiredView() {
        return expiredView;
    }
}
