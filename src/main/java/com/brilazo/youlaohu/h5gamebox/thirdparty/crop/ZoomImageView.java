package com.brilazo.youlaohu.h5gamebox.thirdparty.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that can be pinched to zoom and dragged. Zoom 1 shows one bitmap pixel per screen
 * pixel; the zoom never goes below the minimum zoom, and the image always covers the crop rect
 * (or is centred on it when smaller).
 */
public class ZoomImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private float minZoom = 1f;
    private Rect cropRect;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
    }

    public float getRealWidth() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    public float getRealHeigh() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
        fixBounds();
    }

    /**
     * Sets the smallest zoom and shows the image at that zoom, centred in the view.
     */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
        matrix.reset();
        matrix.postScale(minZoom, minZoom);
        matrix.postTranslate((getWidth() - getRealWidth() * minZoom) / 2, (getHeight() - getRealHeigh() * minZoom) / 2);
        fixBounds();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        matrix.reset();
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixBounds();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues the drag from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        return true;
    }

    private void fixBounds() {
        if (getDrawable() == null) {
            return;
        }
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        if (scale < minZoom && scale > 0) {
            matrix.postScale(minZoom / scale, minZoom / scale, getWidth() / 2f, getHeight() / 2f);
        }
        RectF image = new RectF(0, 0, getRealWidth(), getRealHeigh());
        matrix.mapRect(image);
        RectF bounds = cropRect != null ? new RectF(cropRect) : new RectF(0, 0, getWidth(), getHeight());
        matrix.postTranslate(offset(image.left, image.right, bounds.left, bounds.right),
                offset(image.top, image.bottom, bounds.top, bounds.bottom));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float boundStart, float boundEnd) {
        if (end - start < boundEnd - boundStart) {
            return (boundStart + boundEnd) / 2 - (start + end) / 2;
        } else if (start > boundStart) {
            return boundStart - start;
        } else if (end < boundEnd) {
            return boundEnd - end;
        }
        return 0;
    }
}
