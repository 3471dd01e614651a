/*
 * Shows a zoomable image under a centred square crop area 200dp on a side, and saves that square
 * from what the view has drawn. setViewSize must run before any crop or zoom work, because it
 * builds cropRect, hands it to the superclass with setCropRect and sets a minimum zoom computed
 * from it. saveCrop also reads cropRect. setImageBitmap records the bitmap's pixel size next to
 * the superclass state.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class MyCropImageView extends ZoomImageView {
    private Rect viewRect = new Rect();
    private Rect cropRect = null;

    private Paint shadowPaint = new Paint();
    private Paint clearPaint = new Paint();

    private int viewWidth;
    private int viewHeight;

    private int imageWidth;
    private int imageHeight;

    int shadowColor = 0x99000000;

    public String tag = this.getClass().getSimpleName();

    private PorterDuffXfermode multiplyXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MyCropImageView(Context context, AttributeSet attr) {
        super(context, attr);
        /** API 11 到 17 之间使用软件绘制 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Scales by the display density, e.g. 200dp at density 3.0 gives 600px.
     */
    private float dpToPx(float dp) {
        float px;
        float scale = getContext().getResources().getDisplayMetrics().density;
        px = dp * scale;
        return px;
    }

    /**
     * 将bitmap圆形裁剪
     */
    private Bitmap toCircle(Bitmap bitmap) {
        // The output is 10 pixels smaller than the source on each axis, so the source must be more
        // than 10 pixels wide and tall or createBitmap throws.
        int width = bitmap.getWidth() - 10;
        int height = bitmap.getHeight() - 10;

        Bitmap output = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The opaque circle is the mask: with SRC_IN the next bitmap draw keeps only pixels inside
        // it and leaves the corners transparent. The radius comes from the width only.
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Using the same rect as source and destination copies the source's top-left region
        // without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Takes the larger of the two crop-to-image ratios so that at this zoom both image sides cover
     * the square, e.g. real size 100x200 with a 400px crop gives 4 and 2, result 4. cropRect must
     * already be set.
     */
    private float calculateMinZoom(int viewWidth, int viewHeight) {
        int realHeigh = (int) getRealHeigh();
        int realWidth = (int) getRealWidth();
        float widthZoom, heightZoom, result;
        if (realHeigh <= cropRect.height() && realWidth <= cropRect.width()) {
            widthZoom = cropRect.width() * 1f / realWidth;
            heightZoom = cropRect.height() * 1f / realHeigh;
            result = (widthZoom > heightZoom ? widthZoom : heightZoom);
        } else {
            widthZoom = cropRect.width() * 1f / realWidth;
            heightZoom = cropRect.height() * 1f / realHeigh;
            result = (widthZoom > heightZoom ? widthZoom : heightZoom);
        }
        return result;
    }

    /**
     * 计算裁剪区域
     */
    private void updateCropRect() {
        int rectWidth = (int) dpToPx(200);//正方形宽
        int rectHeight = rectWidth;//正方形高
        // Centres the square: a 1080x1920 view with a 600px side gives left 240 and top 660.
        int left = (viewWidth - rectWidth) / 2;
        int top = (viewHeight - rectHeight) / 2;

        viewRect.set(0, 0, viewWidth, viewHeight);

        cropRect = new Rect(left, top, left + rectWidth, top + rectHeight);
        shadowPaint.setColor(shadowColor);
        clearPaint.setColor(0x00000000);

        setCropRect(cropRect);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateCropRect();
        // updateCropRect has to come first, because calculateMinZoom reads cropRect.
        setMinZoom(calculateMinZoom(viewWidth, viewHeight));
    }

    public boolean saveCrop(final String path) {
        // The crop is taken from the drawing cache, so it holds the view as drawn, with its
        // current zoom and pan, rather than the source bitmap.
        this.setDrawingCacheEnabled(true);
        Bitmap bitmap = getDrawingCache();
        // The scale maps the whole cache width to 144px; e.g. a 720px-wide view gives 0.2, so a
        // 400px crop side becomes 80px.
        float wRatio = 144.0F / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(wRatio, wRatio);
        // The crop width is used for both sides, so the cut is always square.
        Bitmap clip = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.width(), matrix, false);

        final boolean result = BitmapUtils.saveBitmap(path, clip);
        toCircle(clip);
        this.setDrawingCacheEnabled(false);
        bitmap.recycle();
        clip.recycle();
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();
        } else {
            // A null bitmap resets the recorded size to 0x0.
            imageHeight = imageWidth = 0;
        }
    }
}
