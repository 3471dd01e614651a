/*
 * Draws a grey chevron made of two strokes that meet at the top centre and run to the left and
 * right midpoints. The canvas is rotated about the view's centre before drawing. An angle of 0
 * leaves the tip at the top, and 180 turns it to point down, which is the starting state.
 */
package com.brilazo.youlaohu.h5gamebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class ArrowView extends View {

    private int upAngle = 0;
    private int downAngle = 180;

    /**
     * Holds either upAngle or downAngle, and draw reads it on every pass.
     */
    private int angle = downAngle;

    public ArrowView(Context context) {
        super(context);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setArrowUp() {
        angle = upAngle;
        // postInvalidate schedules the redraw so the new angle takes effect even when called off
        // the UI thread.
        postInvalidate();
    }

    public void setArrowDown() {
        angle = downAngle;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        paint.setDither(true);
        int lineWidth = AppUtils.dpToPx(getContext(), 3.0F);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(Color.parseColor("#757575"));
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        // Rotating about the centre flips the chevron within the same box, so no coordinates below
        // change between the up and down states.
        canvas.rotate(angle, width/2, height/2);
        // Endpoints are inset by half the stroke so the thick line is not clipped at the edges.
        // For example, with width 30, height 20 and lineWidth 6, the strokes run from (15,3) to
        // (3,10) and from (15,3) to (27,10), using integer division.
        canvas.drawLine(width / 2, 0 + lineWidth / 2, 0 + lineWidth / 2, height / 2, paint);
        canvas.drawLine(width / 2, 0 + lineWidth / 2, width - lineWidth /2,height / 2, paint);
        canvas.restore();
    }
}
