package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a CustomRecyclerView is built with; it carries the colour chosen for the list's
 * overscroll glow. (On API 21+ the glow is drawn in the theme's colorEdgeEffect, which the
 * AppCompat theme derives from colorPrimary, the colour CustomRecyclerView sets.)
 */
public class EdgeEffectContextWrapper extends ContextWrapper {
    private int edgeEffectColor;

    public EdgeEffectContextWrapper(Context base) {
        super(base);
    }

    public void setEdgeEffectColor(int color) {
        this.edgeEffectColor = color;
    }
}
