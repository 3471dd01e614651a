/*
 * Holds a settings row with an icon, a title, a subtitle and a forward arrow, and callers fill the
 * text and icon through the getters. The constructor draws the arrow once from a raw picture, at a
 * square pixel size read from a dimension resource. Unlike GameItemViewHolder, it never rotates
 * the arrow.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;

public class SettingItemViewHolder extends BaseParallaxViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;

    private ImageView arrowView;

    public SettingItemViewHolder(View view) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        final Context context = view.getContext();
        int widthAndHeight = view.getContext().getResources().getDimensionPixelSize(R.dimen.arrow_right_icon_size);
        // Uses the same arrow picture and size as GameItemViewHolder, but with a different second
        // color argument.
        PictureDrawables.setPictureToView(context, arrowView, R.raw.ic_arrow_forward_24px, -16777216, Color.parseColor("#b4b4b4"), widthAndHeight, widthAndHeight);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }
}
