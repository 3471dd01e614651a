/*
 * An ImageView that paints up to two state-driven layers over its image. A translucent white wash
 * is drawn when the view is selectable and not selected, and it turns transparent once selected. A
 * pressed mask image shows while the view is pressed. Both layers are sized on each size change
 * and re-stated whenever the drawable state changes.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilazo.youlaohu.R;

public class MaskImageView extends ImageView{

    Rect bounds;
    /**
     * It has only a pressed entry, so in any other state the StateListDrawable matches nothing and
     * draws nothing.
     */
    StateListDrawable pressedDrawable;
    StateListDrawable overlayDrawable;
    
    private boolean selectable;

    public MaskImageView(Context context) {
        super(context);
        initDrawables();
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    private void initDrawables() {
        pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed},
                getContext().getResources().getDrawable(R.mipmap.mask_pressed));
        overlayDrawable = new StateListDrawable();
        // Unselected maps to translucent white and selected maps to transparent, so selection
        // removes the wash.
        overlayDrawable.addState(new int[]{-android.R.attr.state_selected}, new ColorDrawable(Color.parseColor("#99ffffff")));
        overlayDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.TRANSPARENT));
    }

    private void updateBounds() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int left = 0;
        int top = 0;

        // With no usable size, bounds goes empty and both drawables then get empty bounds.
        if (width > 0 && height > 0) {
            if (bounds == null) {
                bounds = new Rect();
            }
            bounds.set(left, top, left + width, top + height);
        } else {
            bounds = new Rect();
        }

        pressedDrawable.setBounds(bounds);
        overlayDrawable.setBounds(bounds);
    }

    /**
     * Copies the view's current state set onto the layer and requests a redraw so the matching
     * entry shows.
     */
    private void setDrawableState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls dispatchDraw after onDraw, so these layers paint on top of the image.
        super.dispatchDraw(canvas);
        // The wash is drawn before the pressed mask, so the mask stays on top when both show.
        if (selectable) {
            overlayDrawable.draw(canvas);
        }
        if (isClickable() || isDuplicateParentStateEnabled()) {
            pressedDrawable.draw(canvas);    
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Layer states refresh only for clickable views or views mirroring their parent's state.
        // Otherwise the layers keep whatever state they last had.
        if (isClickable() || isDuplicateParentStateEnabled()) {
            setDrawableState(pressedDrawable);
            if (selectable) {
                setDrawableState(overlayDrawable);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    /**
     * Toggles only whether the wash is drawn. Its selected or unselected look still comes from
     * drawableStateChanged.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        postInvalidate();
    }
}
