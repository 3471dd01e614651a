/*
 * Reserves space around rows and paints a fixed-height divider below each one, driven by optional
 * interfaces that view holders implement. getItemOffsets uses the margin and offset interfaces to
 * size each row's gap. drawDividers reads the offset, padding and enable interfaces to decide
 * whether and how wide to paint. It runs from both onDraw and onDrawOver, so the bars are painted
 * beneath and above the child views.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ParallaxDivider extends RecyclerView.ItemDecoration {
    int dividerHeight;
    int dividerColor;
    Drawable drawable;
    Paint paint;
    Paint backgroundPaint;

    /**
     * Not read by any method in this class.
     */
    int offset = 0;

    public ParallaxDivider(int dividerHeight, int dividerColor) {
        this.dividerHeight = dividerHeight;
        this.dividerColor = dividerColor;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // drawable is still null when the constructor calls this, so the paint always takes
        // dividerColor here.
        if (null == drawable) {
            paint.setColor(dividerColor);
        }
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawDividers(Canvas canvas, RecyclerView parent,
                            RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        if (parent.getAdapter() == null) {
            return;
        }
        final int itemCount = parent.getAdapter().getItemCount();
        for (int i = 0; i < childCount; i++) {
            int lleft = parent.getPaddingLeft();
            int lright = parent.getMeasuredWidth() - parent.getPaddingRight();

            final View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // Rows whose adapter position lies beyond the current item count are left undrawn,
            // e.g. rows that are still on screen after items were removed.
            if (pos >= itemCount) {
                continue;
            }
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            // The painted height is always dividerHeight; an OffsetProvider's offset only reserves
            // space and switches the bar off when it is zero or negative.
            final int bottom = top + dividerHeight;
            if (OffsetProvider.class.isInstance(holder)) {
                OffsetProvider offsetProvider = (OffsetProvider) holder;
                if (offsetProvider.getOffset() <= 0 ) {
                    continue;
                }
            }
            // Padding narrows only the coloured bar; the background, when present, still spans the
            // full padded width of the list.
            if (PaddingProvider.class.isInstance(holder)) {
                PaddingProvider paddingsProvider = (PaddingProvider) holder;
                lleft += paddingsProvider.getPaddingLeft();
                lright -= paddingsProvider.getPaddingRight();
            }

            if (DividerEnabled.class.isInstance(holder)) {
                DividerEnabled enabled = (DividerEnabled) holder;
                if (!enabled.isDividerEnabled()) {
                    continue;
                }
            }
            // Both branches paint the same rectangle, using either the paint or the drawable.
            if (null == drawable) {
                if(null != backgroundPaint){
                    canvas.drawRect(left, top, right, bottom, backgroundPaint);
                }
                canvas.drawRect(lleft, top, lright, bottom, paint);
            } else {
                if(null != backgroundPaint){
                    canvas.drawRect(left, top, right, bottom, backgroundPaint);
                }
                drawable.setBounds(lleft, top, lright, bottom);
                drawable.draw(canvas); // 绘制
            }
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // Margins and offset apply only to holders marked as ParallaxItem. For margins 8,4,8,4 and
        // offset 6 the rect is (8,4,8,10). A holder that is a ParallaxItem through neither
        // sub-interface gets all zeros, and any other holder gets dividerHeight at the bottom.
        if (ParallaxItem.class.isInstance(holder)) {
            if (MarginsProvider.class.isInstance(holder)) {
                MarginsProvider marginsProvider = (MarginsProvider) holder;
                left = marginsProvider.getMarginLeft();
                right = marginsProvider.getMarginRight();
                top = marginsProvider.getMarginTop();
                bottom = marginsProvider.getMarginBottom();
            }
            if (OffsetProvider.class.isInstance(holder)) {
                bottom += ((OffsetProvider) holder).getOffset();
            }
        } else {
            bottom = dividerHeight;
        }
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent,
            RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        drawDividers(canvas, parent, state);
    }

    /**
     * Marker checked by getItemOffsets to choose margin and offset spacing instead of the plain
     * dividerHeight gap.
     */
    public interface ParallaxItem{

    }

    public interface MarginsProvider extends ParallaxItem {
        int getMarginLeft();

        int getMarginTop();

        int getMarginBottom();

        int getMarginRight();
    }

    /**
     * Does not extend ParallaxItem, so it changes only how wide the bar is drawn, not the space
     * reserved.
     */
    public interface PaddingProvider {
        int getPaddingLeft();

        int getPaddingRight();
    }

    public interface OffsetProvider extends ParallaxItem {
        int getOffset();
    }

    /**
     * Returning false skips drawing for that row while its reserved space stays in place.
     */
    public interface DividerEnabled {
        boolean isDividerEnabled();
    }
}
