/*
 * A button whose background is a rounded rectangle in one colour when idle and another when
 * pressed. The rectangles are built from ShapeDrawables inside a StateListDrawable. The shapes
 * paint into the bounds field that onSizeChanged refreshes. Default red tones are applied on the
 * first size change unless setStateColors was called earlier.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class FilletButton extends Button {

    /**
     * Set by setStateColors so the defaults in updateBounds never overwrite colours the caller
     * chose.
     */
    private boolean colorsApplied = false;
    /**
     * -1 means the radius falls back to 2dp when drawing.
     */
    private int cornerRadius = -1;

    Rect bounds;

    public FilletButton(Context context) {
        super(context);
    }

    public FilletButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilletButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        }
        // The default colours are applied once, on the first size change, unless colours were
        // already set before layout.
        if (!colorsApplied) {
            colorsApplied = true;
            setStateColors(Color.parseColor("#e55757"), Color.parseColor("#ea7979"));
        }
    }

    public void setStateColors(int normalColor, int pressColor) {
        colorsApplied = true;
        ShapeDrawable normal = new ShapeDrawable();
        normal.setShape(new RoundRectColorShape(normalColor));
        ShapeDrawable pressed = new ShapeDrawable();
        pressed.setShape(new RoundRectColorShape(pressColor));
        StateListDrawable sd = new StateListDrawable();
        // The -state_pressed entry matches whenever the view is not pressed, and the plain
        // state_pressed entry matches while it is pressed. Together they cover every state.
        sd.addState(new int[]{-android.R.attr.state_pressed}, normal);
        sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // setBackground exists from API 16, and older versions use the equivalent
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(sd);
        } else {
            this.setBackgroundDrawable(sd);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    public class RoundRectColorShape extends Shape {

        private int color;

        public RoundRectColorShape(int color) {
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            int radius = cornerRadius;
            if (cornerRadius == -1) {
                radius = AppUtils.dpToPx(getContext(), 2.0F);
            }
            canvas.drawRoundRect(new RectF(bounds), radius, radius, paint);
        }
    }

}
