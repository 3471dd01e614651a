/*
 * Shows a title and expandable text. bind passes the text to an ExpandableTextView, and the holder
 * reports no divider offset but an 8dp bottom margin.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class ExpandableViewHolder extends BaseParallaxViewHolder {
    private TextView titleView;
    private RelativeLayout descriptionLayout;
    private TextView descriptionView;
    private ExpandableTextView expandableView;

    public ExpandableViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descriptionLayout = (RelativeLayout) itemView.findViewById(R.id.description_layout);
        descriptionView = (TextView) descriptionLayout.findViewById(R.id.tv_description);
        // 8dp converted to pixels, which getMarginBottom returns.
        setBottomSpace(AppUtils.dpToPx(itemView.getContext(), 8.0F));
        expandableView = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
    }


    @Override
    public int getOffset() {
        // Always returns 0 regardless of setSpacing, so the 1dp base default is never reported for
        // this row.
        return 0;
    }


    public void bind(CharSequence text) {
        // A new array is made on each bind with position 0 marked true, which the
        // ExpandableTextView reads as collapsed; the text therefore starts collapsed every time it
        // is bound.
        SparseBooleanArray array = new SparseBooleanArray();
        array.put(0, true);
        expandableView.setText(text, array, 0);
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }
}
