/*
 * A label that shows a gift's status as a pill-shaped badge. There are four setters: can receive
 * (green), already received (light grey), ended and out of stock. The last two share a grey fill
 * and white text and differ only in their label. Each setter builds a new ShapeDrawable whose
 * shape paints into the bounds that onSizeChanged records.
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
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brilazo.youlaohu.R;

public class GiftStateTextView extends TextView {

    /**
     * Covers the full measured view from (0,0). It is refreshed on each size change that has
     * positive width and height.
     */
    Rect bounds;

    public GiftStateTextView(Context context) {
        super(context);
    }

    public GiftStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public void setCanReceiveState() {
        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(new PillColorShape(Color.parseColor("#80c269")));
        // setBackground is available from API 16, and older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(sd);
        } else {
            this.setBackgroundDrawable(sd);
        }
        setTextColor(Color.parseColor("#ffffff"));
        setText(R.string.can_received);
    }

    /**
     * Light grey fill with grey text marks a gift the user already received.
     */
    public void setHadReceivedState() {
        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(new PillColorShape(Color.parseColor("#e8e8e8")));
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(sd);
        } else {
            this.setBackgroundDrawable(sd);
        }
        setTextColor(Color.parseColor("#757575"));
        setText(R.string.had_received);
    }

    /**
     * The ended state and the out-of-stock state below share one fill colour, so only the label
     * tells them apart.
     */
    public void setEndingState() {
        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(new PillColorShape(Color.parseColor("#bbbbbb")));
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(sd);
        } else {
            this.setBackgroundDrawable(sd);
        }
        setTextColor(Color.parseColor("#ffffff"));
        setText(R.string.ending);
    }

    public void setOutOfStockState() {
        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(new PillColorShape(Color.parseColor("#bbbbbb")));
        if (Build.VERSION.SDK_INT >= 16) {
            this.setBackground(sd);
        } else {
            this.setBackgroundDrawable(sd);
        }
        setTextColor(Color.parseColor("#ffffff"));
        setText(R.string.gift_out_of);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    public class PillColorShape extends Shape {

        private int color;

        public PillColorShape(int color) {
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            // Using half the height as the corner radius turns both short ends into full
            // semicircles. For example, a badge 24px high gets a radius of 12.
            int radius = (GiftStateTextView.this.bounds.bottom - GiftStateTextView.this.bounds.top) / 2;
            // Draws into the view's stored bounds rather than the shape's own size, so the pill
            // fills the entire label.
            canvas.drawRoundRect(new RectF(GiftStateTextView.this.bounds), radius, radius, paint);
        }
    }
}
