/*
 * A radio button whose content is shifted 16dp to the right, with a pressed mask image painted
 * over the unshifted view area. draw moves the canvas right and dispatchDraw, called from inside
 * super.draw, moves it back left. This leaves the mask at the view's origin, covering the full
 * bounds set in onSizeChanged.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class MyRadioButton extends RadioButton {

    private final String tag = "MyRadioButton";
    Rect bounds;

    /**
     * Holds one pressed entry only, so it draws nothing when the button is not pressed.
     */
    StateListDrawable pressedDrawable;

    public MyRadioButton(Context context) {
        super(context);
        initDrawables();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    private void updateBounds() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int left = 0;
        int top = 0;

        if (width > 0 && height > 0) {
            if (bounds == null) {
                bounds = new Rect();
            }
            bounds.set(left, top, left + width, top + height);
        } else {
            // When the size is zero the mask gets empty bounds.
            bounds = new Rect();
        }

        pressedDrawable.setBounds(bounds);
    }

    private void initDrawables() {
        pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed},
                getContext().getResources().getDrawable(R.mipmap.mask_pressed));
    }

    private void setDrawableState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // This cancels the +16dp shift applied in draw. The mask therefore lines up with the
        // view's own bounds, while the compound button and text keep their offset.
        canvas.translate(AppUtils.dpToPx(getContext(), -16.0F), 0);
        super.dispatchDraw(canvas);
        // The mask shows only on enabled buttons, though its state is refreshed only when the
        // button is clickable.
        if (isEnabled()) {
            pressedDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Everything painted by super.draw shifts right by 16dp, and the restore undoes it for the
        // caller's canvas.
        canvas.translate(AppUtils.dpToPx(getContext(), 16.0F), 0);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isClickable()) {
            setDrawableState(pressedDrawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateBounds();
    }
}
