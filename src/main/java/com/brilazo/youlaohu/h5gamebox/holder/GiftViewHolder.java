/*
 * Binds one gift to a row with a title, a content line, a description and a GiftButton. The
 * button's text and state follow whether the gift can still be claimed, is used up, or already has
 * a code to copy. Clicks on the whole row go to an optional OnItemClickListener with the holder's
 * adapter position. Two divider views can be shown or hidden by the adapter.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.view.GiftButton;

public class GiftViewHolder extends GiftReceiveViewHolder {

    /**
     * This is read when a click happens, so it may be set or replaced after construction; while it
     * is null, row clicks do nothing.
     */
    OnItemClickListener listener;
    private RelativeLayout giftItemView;
    private GiftButton receiveButton2;
    private TextView titleView;
    private TextView contentView;
    private TextView descriptionView;

    private View dividerView;
    private View headDividerView;

    public GiftViewHolder(View view) {
        super(view);
        giftItemView = (RelativeLayout) view.findViewById(R.id.gift_item_view);
        receiveButton2 = (GiftButton) giftItemView.findViewById(R.id.btn_receive);

        titleView = (TextView) giftItemView.findViewById(R.id.tv_gift_title);
        contentView = (TextView) giftItemView.findViewById(R.id.tv_gift_content);
        descriptionView = (TextView) giftItemView.findViewById(R.id.tv_gift_description);

        dividerView = (View) view.findViewById(R.id.divider);
        headDividerView = (View) view.findViewById(R.id.head_divider);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the adapter
                    // is updating, so listeners must handle a negative index.
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    /**
     * Returns the GiftButton found in this layout as the receive button.
     */
    @Override
    public Button getReceiveButton() {
        return receiveButton2;
    }

    public void showDivider() {
        // Visibility is checked first so an unchanged state makes no setVisibility call. Hiding
        // uses GONE, so the divider then takes no space.
        if (dividerView.getVisibility() != View.VISIBLE) {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDivider() {
        if (dividerView.getVisibility() != View.GONE) {
            dividerView.setVisibility(View.GONE);
        }
    }

    public void showHeadDivider() {
        if (headDividerView.getVisibility() != View.VISIBLE) {
            headDividerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideHeadDivider() {
        if (headDividerView.getVisibility() != View.GONE) {
            headDividerView.setVisibility(View.GONE);
        }
    }

    public void bind(GiftItem item) {

        titleView.setText(item.getTitle());

        descriptionView.setText(item.getContent());


        // The branches are checked in order. An empty code with stock left gives the receive
        // state, and an empty code with zero left gives the pickup state. Everything else,
        // including a non-empty code or a negative remaining count, gives the copy state. For
        // example, code "" with 3 of 10 left shows receive, and code "" with 0 of 10 shows pickup.
        // All three branches set the same remaining/total text.
        if (TextUtils.isEmpty(item.getCode()) && item.getRemaining() > 0) {
            //需要领取
            String masge = itemView.getContext().getResources().getString(R.string.gift_pulldown_surplus_count, item.getRemaining(), item.getTotal());
            contentView.setText(masge);
            receiveButton2.setText(R.string.btn_receive);
            receiveButton2.setReceiveState();
        } else if (TextUtils.isEmpty(item.getCode()) && item.getRemaining() == 0) {

            //剩余为0,不可领取
            String masge = itemView.getContext().getResources().getString(R.string.gift_pulldown_surplus_count, item.getRemaining(), item.getTotal());
            contentView.setText(masge);
            receiveButton2.setText(R.string.btn_receive);
            receiveButton2.setPickupState();

        } else {
            //领取成功且有code
            String masge = itemView.getContext().getResources().getString(R.string.gift_pulldown_surplus_count, item.getRemaining(), item.getTotal());
            contentView.setText(masge);
            receiveButton2.setText(R.string.btn_copy);
            receiveButton2.setCopyState();
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TextView getContentView() {
        return contentView;
    }
}
