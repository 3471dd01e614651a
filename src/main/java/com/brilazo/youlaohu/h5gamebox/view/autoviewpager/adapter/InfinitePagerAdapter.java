/*
 * In infinite mode it reports Integer.MAX_VALUE pages so a pager can keep scrolling, and
 * subclasses turn each pager position back into a real item index with getRealPosition; otherwise
 * the count and positions are the real ones.
 */
package com.brilazo.youlaohu.h5gamebox.view.autoviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**无限循环适配器*/
public abstract class InfinitePagerAdapter extends PagerAdapter{
	private boolean   infinite;

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return false;
	}

	protected int getRealPosition(int position) {
		if (!infinite) return position;
		// E.g. position 10 with 4 real items gives index 2; getRealCount must be above 0 here or
		// the modulo throws.
		return (position % getRealCount());
	}

	public void setInfinite(boolean infinite) {
		this.infinite = infinite;
	}

	public abstract int getRealCount();

	@Override
	public int getCount() {
		return infinite? Integer.MAX_VALUE: getRealCount();
	}
}
