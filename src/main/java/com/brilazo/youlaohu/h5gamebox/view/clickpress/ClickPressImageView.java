/*
 * Paints a pressed-state mask over the image while the view is pressed, but only if it is
 * clickable or duplicates its parent's state. Each constructor builds a StateListDrawable whose
 * sole entry is the mask for state_pressed. onSizeChanged stretches the mask to the measured size,
 * drawableStateChanged feeds it the view's state and requests a redraw, and dispatchDraw paints it
 * after the image content. When the view is not pressed, no entry matches, so the list draws
 * nothing.
 */
package com.brilazo.youlaohu.h5gamebox.view.clickpress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilazo.youlaohu.R;

public class ClickPressImageView extends ImageView {

    StateListDrawable pressedDrawable;
    Rect bounds;


    public ClickPressImageView(Context context) {
        super(context);
        initPressedDrawable();
    }

    public ClickPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPressedDrawable();
    }

    public ClickPressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPressedDrawable();
    }

    private void initPressedDrawable() {
        pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, getContext().getResources().getDrawable(R.mipmap.mask_pressed));
    }

    /**
     * Sizes the mask to cover the whole view. A zero width or height gives the mask an empty
     * Rect.
     */
    private void updateBounds() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Both sides must be positive; for example, 0x120 clears the bounds to an empty
        // rectangle.
        if (width > 0 && height > 0) {
            if (bounds == null)
                bounds = new Rect();

            bounds.set(0, 0, width, height);
        } else
            bounds = new Rect();

        pressedDrawable.setBounds(bounds);
    }

    /**
     * The null check means a state change that arrives before the mask exists passes without
     * effect.
     */
    private void setDrawableState(Drawable drawable) {
        if (drawable != null) {
            // getDrawableState holds every current state of the view, so the list selects the mask
            // only while pressed; invalidate redraws to show or hide it.
            drawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawing after super puts the mask on top of the image; the same clickable test as
        // drawableStateChanged keeps a non-clickable view free of the mask.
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
        // updateBounds reads the measured size rather than w and h.
        updateBounds();
    }
}
