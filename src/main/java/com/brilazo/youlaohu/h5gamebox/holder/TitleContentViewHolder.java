/*
 * Holds a row with an icon and a title in a title layer above a content text, and exposes all
 * three views for the caller to fill.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class TitleContentViewHolder extends BaseParallaxViewHolder {
    private LinearLayout titleLayer;
    private ImageView icon;
    private TextView titleView;
    private TextView contentView;

    public TitleContentViewHolder(View itemView) {
        super(itemView);
        titleLayer = (LinearLayout) itemView.findViewById(R.id.title_layer);
        // The icon and title are looked up inside the title layer, and the content is looked up on
        // the whole item.
        icon = (ImageView) titleLayer.findViewById(R.id.iv_icon);
        titleView = (TextView) titleLayer.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
    }


    public TextView getTitleView() {
        return titleView;
    }

    public TextView getContentView() {
        return contentView;
    }

    public ImageView getIcon() {
        return icon;
    }
}
