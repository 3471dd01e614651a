/*
 * Scroller whose five-argument startScroll multiplies the requested duration by scaleFactor, so a
 * factor above 1 slows page scrolls and below 1 speeds them up; the default 1 leaves them as
 * asked.
 */
package com.brilazo.youlaohu.h5gamebox.view.autoviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**可以控制滑动速度的scroller*/
public class SpeedScroller extends Scroller{
	private double scaleFactor = 1;
	
	public SpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// E.g. 250 ms with factor 2.5 becomes 625 ms; the int cast drops any fraction.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor)); 
	}
}
