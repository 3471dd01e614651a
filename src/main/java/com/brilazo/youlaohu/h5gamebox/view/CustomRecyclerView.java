/*
 * A RecyclerView whose edge-glow colour is set to the app's primary colour at construction. It
 * also records the platform's scaled touch slop. Colour changes go through the wrapped context
 * that every constructor passes to the superclass.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.brilazo.youlaohu.R;

public class CustomRecyclerView extends RecyclerView {

    private int touchSlop;

    public CustomRecyclerView(Context context) {
        super(new EdgeEffectContextWrapper(context));
        init(context, null, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        // Every constructor wraps the context and runs init, so setEdgeEffectColor can cast it.
        super(new EdgeEffectContextWrapper(context), attrs);
        init(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new EdgeEffectContextWrapper(context), attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Reads resources from the caller's context, not the wrapper that getContext now returns, and
     * runs after super so the wrapper is already in place.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr){

        setEdgeEffectColor(context.getResources().getColor(R.color.colorPrimary));
        // Touch slop is the distance in pixels a touch may move before the system treats it as a
        // scroll.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    /**
     * The cast only holds because each constructor passed an EdgeEffectContextWrapper to super, so
     * getContext returns that wrapper.
     */
    public void setEdgeEffectColor(int color) {
        ((EdgeEffectContextWrapper) getContext()).setEdgeEffectColor(color);
    }
}
