/*
 * A LinearLayout that, while clipping is on, limits its children's drawing to its own bounds
 * stretched downward by clipY pixels. Changing clipY redraws at once, while switching clipping on
 * or off only takes effect at the next draw.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ClipLinearWrapper extends LinearLayout {
    private boolean shouldClip = true;
    private int clipY;

    public ClipLinearWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipLinearWrapper(Context context, boolean shouldClip) {
        super(context);
        this.shouldClip = shouldClip;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.shouldClip) {
            // clipY only moves the bottom edge: with clipY 50, children may draw up to 50 pixels
            // below getBottom().
            canvas.clipRect(new Rect(getLeft(), getTop(), getRight(), getBottom() + clipY));
        }
        super.dispatchDraw(canvas);
    }

    public void setClipY(int y) {
        this.clipY = y;
        invalidate();
    }

    public void setShouldClip(boolean flag) {
        this.shouldClip = flag;
    }
}
