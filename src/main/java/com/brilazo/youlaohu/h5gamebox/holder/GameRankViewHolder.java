/*
 * Shows one entry of a ranked game list. bind writes the 1-based rank, loads the icon with
 * Picasso, and fills name, play count and gift badge from a GameInfo. The whole row and the start
 * button each report taps, with the adapter position, to their own optional listener.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.squareup.picasso.Picasso;

public class GameRankViewHolder extends RecyclerView.ViewHolder {
    OnItemClickListener clickListener;
    OnItemClickListener buttonClickListener;

    private TextView rankView;
    private ImageView image;
    private ImageView giftFlag;
    private Button startButton;
    private TextView titleView;
    private TextView descriptionView;

    public GameRankViewHolder(View itemView) {
        super(itemView);
        rankView = (TextView) itemView.findViewById(R.id.tv_number);
        image = (ImageView) itemView.findViewById(R.id.iv_image);
        giftFlag = (ImageView) itemView.findViewById(R.id.iv_gift_flag);
        startButton = (Button) itemView.findViewById(R.id.btn_start_game);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_description);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });

        // The button takes its own click, so pressing start calls buttonClickListener rather than
        // the row's clickListener.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != buttonClickListener) {
                    buttonClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getRankView() {
        return rankView;
    }

    public void bind(int position, GameInfo game) {
        // Positions are 0-based, so bind(0, game) shows "1"; the string concatenation turns the
        // int into text.
        rankView.setText("" + (position + 1));
        rankView.setGravity(Gravity.CENTER);

        // Cancelling first stops an earlier load for this recycled ImageView from arriving after
        // the new one.
        Picasso.with(image.getContext()).cancelRequest(image);
        // The same placeholder is shown while loading and when loading fails.
        Picasso.with(image.getContext()).load(game.getIconUrl())
                .placeholder(R.drawable.icon_placeholder)
                .error(R.drawable.icon_placeholder)
                .into(image);
        titleView.setText(game.getName());
        // The play count is formatted into the game_play_number string resource.
        descriptionView.setText(itemView.getContext().getResources().getString(R.string.game_play_number, game.getNumber()));
        // Set both ways so that a recycled row drops a stale badge.
        giftFlag.setVisibility(game.hasGift() ? View.VISIBLE : View.GONE);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setButtonClickListener(OnItemClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public ImageView getGiftFlag() {
        return giftFlag;
    }
}
