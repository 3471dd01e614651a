/*
 * Draws a dark translucent layer over the crop screen with a round hole in the middle and a thin
 * accent-coloured ring along its edge. The owner must call setViewSize with the measured size
 * before the first draw, because that computes the centred 200dp square whose inscribed circle is
 * the hole and onDraw reads it. onDraw clips that circle out of a fill of the whole view and then
 * strokes the ring.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;

public class MyCoverView extends View {

    private Rect viewRect = new Rect();
    private Rect cropRect = null;
    private Paint overlayPaint = new Paint();
    private Paint clearPaint = new Paint();
    private int viewWidth;
    private int viewHeight;

    public MyCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }
    //固定的灰色
    int overlayColor = 0x99000000;

    private void updateCropRect() {
        int width = 200;
        int size = AppUtils.dpToPx(getContext(), width);
        // Square is centred in the view, e.g. a 1080x1500 view at density 3: size 600, left 240,
        // top 450, giving the rect 240,450 to 840,1050.
        int left = (viewWidth - size) / 2;
        int top = (viewHeight - size) / 2;

        viewRect.set(0, 0, viewWidth, viewHeight);
        cropRect = new Rect(left, top, left + size, top + size);

        overlayPaint.setColor(overlayColor);
        clearPaint.setColor(Color.TRANSPARENT);
    }

    private void drawCropBorder(Canvas canvas, float cicleX, float circleY) {

        Paint backPaint = new Paint();
        backPaint.setColor(getResources().getColor(R.color.colorAccent));
        //抗锯齿
        backPaint.setAntiAlias(true);
        int strokeWidth = 1;
        int strokeSize = AppUtils.dpToPx(getContext(), strokeWidth);
        // Radius is half the square's side, so the 1dp ring lies exactly on the edge of the
        // cleared circle.
        float circleRadius = cropRect.width() / 2;
        backPaint.setStrokeWidth(AppUtils.dpToPx(getContext(), 1));
        backPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cicleX, circleY, circleRadius, backPaint);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateCropRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // save and restore limit the difference clip to the overlay fill; the ring is drawn after
        // restore so its inner half isn't clipped away.
        canvas.save();

        Path path = new Path();
        // With the example rect the centre is 540,750 and the radius 300.
        float circleX = (cropRect.left + cropRect.right) / 2;
        float circleY = (cropRect.top + cropRect.bottom) / 2;
        path.addCircle(circleX, circleY, cropRect.width() / 2, Path.Direction.CCW);

        // darken everything outside the crop circle
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(viewRect, overlayPaint);
        canvas.restore();

        drawCropBorder(canvas, circleX, circleY);

    }

}
