/*
 * Shows a category as a round icon with a name. bind may tint the icon from a colour string stored
 * in the GameBrief's url field, then loads the icon image. Row taps go to an optional listener
 * along with the adapter position.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.util.TextUtil;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameBrief;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.brilazo.youlaohu.h5gamebox.view.CircleImageView;

public class CategoryIconViewHolder extends RecyclerView.ViewHolder {
    OnItemClickListener clickListener;

    private CircleImageView icon;
    private TextView categoryView;

    public CategoryIconViewHolder(View itemView) {
        super(itemView);
        icon = (CircleImageView) itemView.findViewById(R.id.iv_icon);
        categoryView = (TextView) itemView.findViewById(R.id.tv_category);

        // The listener is registered once, and the field is checked at tap time, so
        // setClickListener works before or after binding and a null listener simply ignores taps.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    public void bind(GameBrief game) {
        // Only strings that TextUtil accepts as hex colours reach Color.parseColor, which throws
        // on input it cannot read.
        if (TextUtil.isHexColor(game.getUrl())) {
            int color = Color.parseColor(game.getUrl());
            icon.setFillColor(color);
        }
        PicassoHelper.load2(itemView.getContext(), game.getIcon(), R.drawable.icon_placeholder, icon);
        categoryView.setText(game.getName());
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
