/*
 * Shows a pressed-state mask over the entire relative layout, including its children, while the
 * layout is pressed and is either clickable or duplicating its parent's state. The constructors
 * each set up a StateListDrawable with the mask as its single state_pressed entry. onSizeChanged
 * fits the mask to the measured size, drawableStateChanged pushes the current states into it and
 * asks for a redraw, and dispatchDraw paints it after everything else. Without pressed in the
 * state set, nothing is drawn.
 */
package com.brilazo.youlaohu.h5gamebox.view.clickpress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brilazo.youlaohu.R;

public class ClickableRelativeLayout extends RelativeLayout {

    StateListDrawable pressedDrawable;
    Rect bounds;

    public ClickableRelativeLayout(Context context) {
        super(context);
        initPressedDrawable();
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPressedDrawable();
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPressedDrawable();
    }

    private void initPressedDrawable() {
        pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, getContext().getResources().getDrawable(R.mipmap.mask_pressed));
    }

    /**
     * Sizes the mask to cover the whole layout. A zero width or height gives the mask empty bounds.
     */
    private void updateBounds() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Both sides must be positive; for example, 0x0 clears the bounds to an empty rectangle.
        if (width > 0 && height > 0) {
            if (bounds == null)
                bounds = new Rect();

            bounds.set(0, 0, width, height);
        } else
            bounds = new Rect();

        pressedDrawable.setBounds(bounds);
    }

    /**
     * Tolerates null, so a state update before the mask is built is ignored.
     */
    private void setDrawableState(Drawable drawable) {
        if (drawable != null) {
            // Because every current state is passed, the mask appears only while pressed is among
            // them; invalidate triggers the repaint.
            drawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Painting after super places the mask above the children; non-clickable layouts skip it.
        if (isClickable() || isDuplicateParentStateEnabled())
            pressedDrawable.draw(canvas);

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (isClickable() || isDuplicateParentStateEnabled())
            setDrawableState(pressedDrawable);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-fits the mask whenever the layout is resized.
        updateBounds();
    }
}
