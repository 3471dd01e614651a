/*
 * Holds the views of one expandable game row: icon, name, gift count and two arrow views that
 * together show whether the row is open. The constructor loads the static arrow picture and turns
 * it to the collapsed angle. After that, collapse() and expand() move both arrows together, so
 * callers should use those two methods rather than touching the arrows directly. The holder always
 * asks ParallaxDivider for a divider.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder.ParentViewHolder;
import com.brilazo.youlaohu.h5gamebox.view.ArrowView;

public class GameItemViewHolder extends ParentViewHolder implements ParallaxDivider.DividerEnabled {

    private ImageView iconView;
    private TextView nameView;
    private TextView giftCountView;

    private ImageView arrowView;
    private ArrowView rotatingArrowView;

    public GameItemViewHolder(View view) {
        super(view);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tv_game_name);
        giftCountView = (TextView) view.findViewById(R.id.tv_gift_count);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        rotatingArrowView = (ArrowView) view.findViewById(R.id.my_arrow);
        final Context context = view.getContext();
        // The arrow picture is drawn square, with both sides taken in pixels from one dimension
        // resource.
        int widthAndHeight = view.getContext().getResources().getDimensionPixelSize(R.dimen.arrow_right_icon_size);
        PictureDrawables.setPictureToView(context, arrowView, R.raw.ic_arrow_forward_24px, -16777216, Color.parseColor("#757575"), widthAndHeight, widthAndHeight);
        // -90 is the same angle collapse() sets, so a new holder shows its static arrow collapsed.
        arrowView.setRotation(-90);
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getGiftCountView() {
        return giftCountView;
    }


    public ImageView getIconView() {
        return iconView;
    }

    public void collapse() {
        rotatingArrowView.setArrowUp();
        arrowView.setRotation(-90);
    }

    /**
     * The expanded state turns the static arrow to 90, half a turn from the collapsed -90.
     */
    public void expand() {
        rotatingArrowView.setArrowDown();
        arrowView.setRotation(90);
    }

    @Override
    public boolean isDividerEnabled() {
        return true;
    }
}
