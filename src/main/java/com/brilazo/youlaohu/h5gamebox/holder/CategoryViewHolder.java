/*
 * Holds a category row whose title, arrow and divider sit inside category_layout; only the title
 * view is exposed for the caller to set.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout layout;
    private TextView titleView;
    private ImageView arrowView;
    private View divider;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        layout = (RelativeLayout) itemView.findViewById(R.id.category_layout);
        // Children are looked up inside the category layout rather than the whole item view.
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        arrowView = (ImageView) layout.findViewById(R.id.arrow_right);
        divider = layout.findViewById(R.id.divider);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
