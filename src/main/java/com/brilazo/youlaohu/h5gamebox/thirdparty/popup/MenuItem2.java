/*
 * Display and click data for one row of PopupMenu; the title comes from the constructor and the
 * adapter reads everything else through the getters.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.popup;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem2 {
    private View.OnClickListener clickListener;

    /**
     * Passed along with iconRes to PictureDrawables when the row icon is drawn.
     */
    public int order;
    private boolean useDrawable;
    private Drawable drawable;
    /**
     * When useDrawable is false, a value of zero or less makes PopupMenu hide the row icon.
     */
    private int iconRes;
    private String title;
    private int textColor = 0xffffffff;
    private int iconSize;
    /**
     * Zero leaves the TextView's own size; PopupMenu applies any other value.
     */
    private float textSize;

    public MenuItem2(String title) {
        this.title = title;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconSize() {
        return iconSize;
    }

    public boolean isUseDrawable() {
        return useDrawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getOrder() {
        return order;
    }
}
