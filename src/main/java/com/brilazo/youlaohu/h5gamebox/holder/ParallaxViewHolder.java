package com.brilazo.youlaohu.h5gamebox.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;

/**
 * Holder that reports insets to ParallaxDivider. Only the top and bottom insets have setters. The
 * other insets stay 0 unless a subclass overrides the getters.
 */
public class ParallaxViewHolder extends RecyclerView.ViewHolder implements ParallaxDivider.MarginsProvider {

    private int leftInset;
    private int topInset;
    private int rightInset;
    private int bottomInset;

    public ParallaxViewHolder(View view) {
        super(view);
    }

    @Override
    public int getMarginRight() {
        return rightInset;
    }

    @Override
    public int getMarginLeft() {
        return leftInset;
    }

    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }

    public void setBottomSpace(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    @Override
    public int getMarginBottom() {
        return bottomInset;
    }

    @Override
    public int getMarginTop() {
        return topInset;
    }
}
