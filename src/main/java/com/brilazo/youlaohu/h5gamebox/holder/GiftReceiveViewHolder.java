/*
 * Abstract child-row holder for an expandable list. It wires a receive button to an optional
 * listener and serves spacing, padding, margins and a divider switch through ParallaxDivider's
 * provider interfaces.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.view.View;
import android.widget.Button;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider.ParallaxDivider;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder.ChildViewHolder;

public abstract class GiftReceiveViewHolder extends ChildViewHolder implements ParallaxDivider.OffsetProvider, ParallaxDivider.PaddingProvider, ParallaxDivider.DividerEnabled, ParallaxDivider.MarginsProvider {
    protected OnItemClickListener clickListener;
    /**
     * Starts at 0, unlike the 1dp default of BaseParallaxViewHolder, so no offset is reported
     * until setSpacing is called.
     */
    private int spacing = 0;
    private int leftSpace;
    private int rightSpace;

    private int topSpace;
    private int bottomSpace;

    /**
     * Package-private flag whose inverse isDividerEnabled returns, so the divider is on by
     * default.
     */
    boolean disabled = false;
    private Button receiveButton;

    public GiftReceiveViewHolder(View itemView) {
        super(itemView);
        receiveButton = (Button) itemView.findViewById(R.id.btn_receive);

        // The handler is attached once and looks up the listener at tap time; with a null listener
        // the tap does nothing.
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getOffset() {
        return spacing;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Left and right padding read the same two fields as the left and right margins, so one value
     * drives both.
     */
    @Override
    public int getPaddingRight() {
        return rightSpace;
    }

    @Override
    public int getPaddingLeft() {
        return leftSpace;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public boolean isDividerEnabled() {
        return !disabled;
    }

    @Override
    public int getMarginBottom() {
        return bottomSpace;
    }

    @Override
    public int getMarginTop() {
        return topSpace;
    }

    @Override
    public int getMarginLeft() {
        return leftSpace;
    }

    @Override
    public int getMarginRight() {
        return rightSpace;
    }

    public Button getReceiveButton() {
        return receiveButton;
    }

    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }
}
