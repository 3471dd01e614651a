/*
 * Draws a horizontal row of dot images, one for each real item of the attached ViewPager's
 * adapter, and highlights the dot for the current page. setViewPager must get a pager that already
 * has an adapter: it registers the page listener, builds the dots, then marks the current item.
 * Later page changes go through the listener into setSelected, which swaps the highlighted dot and
 * remembers it in selectedView.
 */
package com.brilazo.youlaohu.h5gamebox.view.autoviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.view.autoviewpager.adapter.SlideImageAdapter;

/**
 * 广告轮播下面的小圆点指示器View
 */
public class LinearIndicator extends LinearLayout {
	private final String TAG = LinearIndicator.class.getSimpleName();
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private int unselectedDrawable = R.drawable.circle_unselected;
	private int selectedDrawable = R.drawable.circle_selected;
	/**
	 * The dot now showing selectedDrawable, kept so the next selection resets only that dot
	 * instead of walking every child.
	 */
	private ImageView selectedView = null;

	public LinearIndicator(Context context) {
		super(context);
		init();
	}

	public LinearIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public LinearIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * 根据ads的数量来绘制小圆点
	 */
	private void populateIndicators() {
		// Clears old dots first so a second setViewPager call rebuilds the row instead of
		// appending to it.
		removeAllViews();
		// Each dot gets a 4dp right margin, the last one included.
		int pointSpace = AppUtils.dpToPx(getContext(), 4.0F);
		int indicatorNum = getItemCount();
		for (int i=0;i<indicatorNum;i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(unselectedDrawable);
			LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, pointSpace, 0);
			addView(imageView, params);
		}
	}

	public int getItemCount() {
		// For a SlideImageAdapter in infinite mode getCount is Integer.MAX_VALUE, so the real ad
		// count is used instead; with no pager or no adapter the count is 0.
		return (viewPager== null || viewPager.getAdapter() == null)? 0: (SlideImageAdapter.class.isInstance(viewPager.getAdapter())? 
				((SlideImageAdapter) viewPager.getAdapter()).getRealCount(): viewPager.getAdapter().getCount());
	}

	/**选中某个item位置的view*/
	public void setSelected(int position){
		int itemCount = getItemCount();
		if(itemCount == 0){
			return;
		}
		// The modulo maps a looping pager position onto a dot, e.g. position 7 with 3 ads selects
		// dot 1; getChildAt gives null when no dot exists at that index, and then nothing changes.
		View v = getChildAt(position % itemCount);
		if(v != null){
			if(selectedView != null){
				selectedView.setImageResource(unselectedDrawable);
			}
			ImageView imageView = (ImageView)v;
			imageView.setImageResource(selectedDrawable);
			selectedView = imageView;			
		}
	}

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Pager positions can run far past the ad count in infinite mode, so they are folded
			// back onto the dot range.
			setSelected(position % getItemCount());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if(this.viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		this.adapter = this.viewPager.getAdapter();
		// The listener is added before the dots are built, and setSelected runs after
		// populateIndicators because it needs the child views to exist.
		this.viewPager.addOnPageChangeListener(pageListener);
		populateIndicators();
		setSelected(this.viewPager.getCurrentItem());
	}
}
