/*
 * Draws a solid-colour bar under each visible RecyclerView row and reserves bottom space for it.
 * getItemOffsets reserves twice the bar height below each row, and drawDividers paints the bar at
 * the top of that gap. The height comes from a holder implementing ParallaxDivider.OffsetProvider,
 * or otherwise from the divider_height dimension, and the same rule is used in both places.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilazo.youlaohu.R;

public class ColorDivider extends RecyclerView.ItemDecoration {
	/**
	 * Built once from divider_color; its bounds are reset before every row is drawn, so one
	 * instance serves all rows.
	 */
	private Drawable drawable;
	private int lineWidth = 1;
	private int dividerHeight;

	public ColorDivider(Context context) {
		dividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.divider_height);
		int color = context.getResources().getColor(R.color.divider_color);
		drawable = new ColorDrawable(color);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		drawDividers(c, parent);
	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				  RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		Class<ParallaxDivider.OffsetProvider> providerClass = ParallaxDivider.OffsetProvider.class;
		RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
		if (providerClass.isInstance(holder)) {
			ParallaxDivider.OffsetProvider
					provider = (ParallaxDivider.OffsetProvider) holder;
			// The gap is double the bar height, e.g. an offset of 3px reserves 6px, so the lower
			// half stays empty below the bar painted at its top.
			outRect.set(0, 0, 0, provider.getOffset() * 2);
		} else {
			outRect.set(0, 0, 0, dividerHeight * 2);
		}

	}

	public void drawDividers(Canvas canvas, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adding the translationY makes the bar move with a row that is being animated
			// vertically.
			final int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
			int bottom = dividerHeight;
			Class<ParallaxDivider.OffsetProvider> itemClass = ParallaxDivider.OffsetProvider.class;
			RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
			if (itemClass.isInstance(holder)) {
				ParallaxDivider.OffsetProvider
						provider = (ParallaxDivider.OffsetProvider) holder;
				bottom = provider.getOffset();
			}
			// stop at the first item without an offset
			if (bottom == 0) {
				// This return ends the whole loop, so later children get no bar even if their
				// offset is non-zero.
				return;
			}
			bottom = top + bottom;
			this.drawable.setBounds(left, top, right, bottom);
			this.drawable.draw(canvas);
		}
	}
}
