/*
 * Base holder that stores per-item spacing and margins and serves them through ParallaxDivider's
 * OffsetProvider and MarginsProvider interfaces. Subclasses set the values for any ParallaxDivider
 * that queries them.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class BaseParallaxViewHolder extends RecyclerView.ViewHolder implements ParallaxDivider.OffsetProvider, ParallaxDivider.MarginsProvider {
    /**
     * Field initializers run after super(itemView), so itemView is already set here; the default
     * offset is 1dp converted to pixels for the device density.
     */
    private int spacing = AppUtils.dpToPx(itemView.getContext(), 1.0F);
    private int leftSpace;
    private int rightSpace;


    private int topSpace;
    private int bottomSpace;

    public BaseParallaxViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getOffset() {
        return spacing;
    }

    @Override
    public int getMarginRight() {
        return rightSpace;
    }

    @Override
    public int getMarginLeft() {
        return leftSpace;
    }

    /**
     * The value is in pixels, and it replaces the 1dp default returned by getOffset.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public int getMarginBottom() {
        return bottomSpace;
    }

    @Override
    public int getMarginTop() {
        return topSpace;
    }

    public void setTopSpace(int topSpace) {
        this.topSpace = topSpace;
    }

    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }
}
