/*
 * A CardView that, in every constructor, turns off corner-overlap prevention and turns on
 * compatibility padding.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context) {
        super(context);
        initCard();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCard();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCard();
    }

    private void initCard() {
        // When this is false, CardView does not pad content inward to clear its rounded corners,
        // so children can reach the card's edges.
        setPreventCornerOverlap(false);
        // Compat padding reserves room for the shadow on every API level, so the card's footprint
        // is the same across platform versions.
        setUseCompatPadding(true);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        }
        super.setLayoutParams(params);
    }

}
