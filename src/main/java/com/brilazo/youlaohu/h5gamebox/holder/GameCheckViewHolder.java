/*
 * Shows a game with icon, name, gift badge and a checkbox. bind fills the visuals from a GameInfo,
 * while the checkbox views are handed out for the caller to manage. Taps and long presses go to
 * separate listeners that receive the view and the adapter position.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;

public class GameCheckViewHolder extends RecyclerView.ViewHolder {
    OnItemClickListener clickListener;
    OnItemLongClickListener longClickListener;

    private ImageView image;
    private ImageView giftFlag;
    private TextView nameView;
    private View checkboxView;
    private CheckBox checkbox;

    public GameCheckViewHolder(View itemView) {
        super(itemView);

        image = (ImageView) itemView.findViewById(R.id.iv_image);
        giftFlag = (ImageView) itemView.findViewById(R.id.iv_gift_flag);
        nameView = (TextView) itemView.findViewById(R.id.tv_game_name);
        checkboxView = itemView.findViewById(R.id.checkbox_view);
        checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);

        // The listener is set once here, and a null listener just ignores the tap, so
        // setClickListener can be called at any time.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    public View getCheckboxView() {
        return checkboxView;
    }

    public CheckBox getCheckbox() {
        return checkbox;
    }

    public void bind(GameInfo game) {
        PicassoHelper.load2(itemView.getContext(),
                game.getIconUrl(),
                R.drawable.icon_placeholder,
                image);
        nameView.setText(game.getName());
        // Visibility is set in both cases so that a recycled row never keeps the badge of a
        // previous game.
        giftFlag.setVisibility(game.hasGift() ? View.VISIBLE : View.GONE);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;

        // Long-click handling is attached only while a listener exists; passing null removes the
        // handler from the row.
        if (longClickListener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value is passed back, so true consumes the long press
                    // and false leaves it unhandled for Android.
                    return GameCheckViewHolder.this.longClickListener.onItemLongClick(v, getAdapterPosition());
                }
            });
        }
    }

    public ImageView getImage() {
        return image;
    }
}
