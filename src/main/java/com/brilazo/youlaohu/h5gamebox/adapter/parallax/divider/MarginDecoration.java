/*
 * Applies each row's own margins as item offsets when its holder implements
 * ParallaxDivider.MarginsProvider; other rows keep the default offsets.
 */
package com.brilazo.youlaohu.h5gamebox.adapter.parallax.divider;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MarginDecoration extends RecyclerView.ItemDecoration {

	public MarginDecoration() {
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		Class<ParallaxDivider.MarginsProvider> margin = ParallaxDivider.MarginsProvider.class;
		RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
		// For holders without margins, outRect is left as RecyclerView passed it, with no space
		// added.
		if (margin.isInstance(holder)) {
			ParallaxDivider.MarginsProvider marginsProvider = (ParallaxDivider.MarginsProvider) holder;
			int left = marginsProvider.getMarginLeft();
			int right = marginsProvider.getMarginRight();
			int top = marginsProvider.getMarginTop();
			int bottom = marginsProvider.getMarginBottom();
			outRect.set(left, top, right, bottom);
		}
	}	
}
