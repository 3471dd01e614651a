/*
 * Holds the user header views: a round avatar, the nickname, the balance and a recharge button.
 * Callers fill and wire these through the getters; setBalance is a shortcut that writes straight
 * to the balance view.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.view.CircleImageView;
import com.brilazo.youlaohu.h5gamebox.view.FilletButton;

public class UserInfoViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView balanceView;
    private FilletButton rechargeButton;

    public UserInfoViewHolder(View view) {
        super(view);
        avatarView = (CircleImageView) view.findViewById(R.id.iv_user_head);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        balanceView = (TextView) view.findViewById(R.id.tv_balance);
        rechargeButton = (FilletButton) view.findViewById(R.id.btn_recharge);
    }

    public TextView getNicknameView() {
        return nicknameView;
    }

    public TextView getBalanceView() {
        return balanceView;
    }

    public CircleImageView getAvatarView() {
        return avatarView;
    }

    /**
     * Takes a CharSequence so that styled text such as spans can be shown as the balance.
     */
    public void setBalance(CharSequence balance) {
        balanceView.setText(balance);
    }

    public FilletButton getRechargeButton() {
        return rechargeButton;
    }
}
