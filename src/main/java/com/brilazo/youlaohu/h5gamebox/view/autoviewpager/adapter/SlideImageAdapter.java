/*
 * Pages ad images from a list of GameLink, each page an inflated layout whose image Picasso loads
 * from the link's URL. instantiateItem maps the pager position to a real index, takes a view from
 * recycledViews if one is there or inflates a new one, binds an ItemClickListener to that index
 * and adds the view to the container; destroyItem cancels any pending load and detaches the view.
 * Clicks go to a registered OnAdClickListener, or else open the link's icon string in
 * WebViewActivity when it starts with "http".
 */
package com.brilazo.youlaohu.h5gamebox.view.autoviewpager.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameLink;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.util.ListUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播的ViewPager适配器
 */
public class SlideImageAdapter extends InfinitePagerAdapter{
	private final String TAG = SlideImageAdapter.class.getSimpleName();
	private Activity activity;
	List<GameLink> ads;
	List<View> recycledViews;
	OnAdClickListener listener;

	public SlideImageAdapter(Activity activity, List<GameLink> appAds) {
		this.activity = activity;
		this.ads = appAds;
		this.recycledViews = new ArrayList<View>();
	}

	@Override
	public int getRealCount() {
		return ListUtils.sizeOf(ads);
	}

	public void setOnItemClickListener(OnAdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final int realPosition = getRealPosition(position);
		final View view;
		if(recycledViews.size()>0){
			view = recycledViews.remove(0);
		}else{
			view = LayoutInflater.from(container.getContext()).inflate(R.layout.ad_image_layout, null);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad_image);
		// The listener keeps the real index, not the pager position, so ads.get stays in range in
		// infinite mode.
		View.OnClickListener itemClickListener = new ItemClickListener(realPosition);
		view.setOnClickListener(itemClickListener);
		container.addView(view);
		String url = ads.get(realPosition).getUrl();
		// A reused view may still have a load running for another ad; cancelling first stops that
		// old image from landing after the new one.
		Picasso.with(activity).cancelRequest(imageView);
		if(!TextUtils.isEmpty(url)) {
			Picasso.with(activity).load(url).into(imageView);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final View view = (View) object;
		final ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad_image);
		// Stops a late image from loading into a view that has left the pager.
		Picasso.with(activity).cancelRequest(imageView);
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The page key is the view itself, since instantiateItem returns the view it added.
		return view == obj;
	}

	/**
	 * 点击监听器
	 */
	class ItemClickListener implements View.OnClickListener {
		protected int position;

		public ItemClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(listener != null) { //若设置了监听器就回调监听
				GameLink ad = ads.get(position);
				listener.onAdClick(position, ad);
			}else {
				GameLink ad = ads.get(position);
				// The icon string, not the url, is opened as the page address, and only when it
				// starts with "http".
				if(!TextUtils.isEmpty(ad.getIcon()) && ad.getIcon().startsWith("http")){
					WebViewActivity.start(activity, ad.getIcon(),"");
				}
			}
		}
	}
	
	public interface OnAdClickListener {
        void onAdClick(int position, GameLink app);
	}
}
