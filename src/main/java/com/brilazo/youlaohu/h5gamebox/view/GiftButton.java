/*
 * A button with four fixed looks for a gift entry: receive, copy, pick up and ended. Each setter
 * sets the background, text colour, label and enabled flag. The ended look paints a grey rounded
 * rectangle through an inner Shape that draws into the bounds stored on each size change.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.Button;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class GiftButton extends Button {

    /**
     * Covers the whole view from (0,0) to the measured size. It stays null until a size change
     * reports positive width and height.
     */
    Rect bounds;

    public GiftButton(Context context) {
        super(context);
    }

    public GiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
    }

    public void setReceiveState() {
        // The receive, copy and pick-up states re-enable the button, because the ended state
        // disables it.
        if (!isEnabled()) {
            setEnabled(true);
        }
        setBackgroundResource(R.drawable.bg_btn_receive_gift);
        setTextColor(Color.WHITE);
        setText(R.string.btn_receive);
    }

    public void setCopyState() {
        if (!isEnabled()) {
            setEnabled(true);
        }
        setBackgroundResource(R.drawable.bg_btn_copy);
        setTextColor(Color.parseColor("#212121"));
        setText(R.string.btn_copy);
    }

    /**
     * Same as the receive state but with the pick-up background and label.
     */
    public void setPickupState() {
        if (!isEnabled()) {
            setEnabled(true);
        }
        setBackgroundResource(R.drawable.bg_btn_pickup_gift);
        setTextColor(Color.WHITE);
        setText(R.string.btn_pickup);
    }

    public void setEndedState() {
        // Disabling stops clicks while the gift shows as ended.
        if (isEnabled()) {
            setEnabled(false);
        }
        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(new RoundRectColorShape(Color.parseColor("#bbbbbb")));
        setBackgroundResource(R.drawable.bg_btn_pickup_gift);
        // This drawable is set last, so the grey rounded shape is what ends up as the background.
        setBackgroundDrawable(sd);
        setTextColor(Color.WHITE);
        setText(R.string.ending);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    class RoundRectColorShape extends Shape {

        private int color;

        public RoundRectColorShape(int color) {
            this.color = color;
        }

        /**
         * Draws the shape to the provided canvas.
         *
         * @param canvas The canvas to draw the shape to.
         * @param paint  The paint used to draw the shape.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            // The 2dp radius is converted to pixels on each draw, so it follows the current
            // display density.
            int cornerRadius = AppUtils.dpToPx(GiftButton.this.getContext(), 2.0F);
            // Uses the outer button's bounds so the fill spans the whole view, whatever size the
            // ShapeDrawable passes in.
            canvas.drawRoundRect(new RectF(GiftButton.this.bounds),cornerRadius, cornerRadius, paint);
        }
    }

}
