/*
 * Shows one gift row with a title, a description, a remaining/total count and a GiftButton whose
 * text and state follow the gift's code and stock. Two listeners report taps with the adapter
 * position: clickListener for the receive button and itemClickListener for the whole row, each
 * attached only while it is non-null.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.request.ResultListener;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.view.GiftButton;

public class GiftItemViewHolder extends RecyclerView.ViewHolder implements ResultListener {
    /**
     * Protected so subclasses can reach it; it serves the receive button, not the row.
     */
    protected OnItemClickListener clickListener;
    OnItemClickListener itemClickListener;

    private RelativeLayout giftItemView;
    private TextView titleView;
    private TextView contentView;
    private TextView descriptionView;
    private GiftButton receiveButton;

    public GiftItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.gift_of_game_item_layout, parent, false));
    }

    public GiftItemViewHolder(View itemView) {
        super(itemView);
        // Views built without layout params get full width and wrapped height so they still fill a
        // list row.
        if (null == itemView.getLayoutParams()) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        giftItemView = (RelativeLayout) itemView.findViewById(R.id.gift_item_view);
        titleView = (TextView) itemView.findViewById(R.id.tv_gift_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_gift_content);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_gift_description);
        receiveButton = (GiftButton) itemView.findViewById(R.id.btn_receive);
    }

    @Override
    public void onResult(GiftItem item) {
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;

        // A null listener also clears the button's handler, so taps on the button are no longer
        // reported.
        if (clickListener == null) {
            receiveButton.setOnClickListener(null);
        } else {
            receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftItemViewHolder.this.clickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public void bind(GiftItem giftItem) {
        // 如果没有激活码未领取
        // 如果有激活码已领取
        // 如果没有激活码已领完
        titleView.setText(giftItem.getTitle());
        descriptionView.setText(giftItem.getContent());
        // Branch order matters: both of the first two checks need an empty code, so any gift with
        // a code falls through to the copy branch whatever its stock. For example, an empty code
        // with remaining 3 gives the receive state, an empty code with remaining 0 gives the
        // pickup state, and a present code gives the copy state.
        if (TextUtils.isEmpty(giftItem.getCode()) && giftItem.getRemaining() > 0) {
            // The count text is the same in every branch: remaining and total are formatted into
            // gift_pulldown_surplus_count, for example 3 and 10.
            String surplus = itemView.getContext().getResources().getString(R.string.gift_pulldown_surplus_count, giftItem.getRemaining(), giftItem.getTotal());
            contentView.setText(surplus);
            receiveButton.setText(R.string.btn_receive);
            receiveButton.setReceiveState();
        } else if (TextUtils.isEmpty(giftItem.getCode()) && giftItem.getRemaining() == 0){
            String surplus = itemView.getContext().getResources().getString(R.string.gift_pulldown_surplus_count, giftItem.getRemaining(), giftItem.getTotal());
            contentView.setText(surplus);
            receiveButton.setText(R.string.btn_receive);
            receiveButton.setPickupState();
        }  else {
            String surplus = itemView.getContext().getResources().getString(R.string.gift_pulldown_surplus_count, giftItem.getRemaining(), giftItem.getTotal());
            contentView.setText(surplus);
            receiveButton.setText(R.string.btn_copy);
            receiveButton.setCopyState();
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        // Same pattern as the button: the row handler is removed when null is passed.
        if (itemClickListener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it tracks moves after binding.
                    GiftItemViewHolder.this.itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
