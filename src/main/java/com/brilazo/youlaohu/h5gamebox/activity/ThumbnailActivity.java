/*
 * Full-screen image viewer that pages through a list of image URLs from the intent, starting at a
 * given index. ThumbnailPagerAdapter builds one page per URL, loads the image into it with Picasso
 * and hides the spinner when loading ends. Pages the pager removes go into recycledViews and are
 * reused before any new page is inflated. Tapping any page closes the activity.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;

import me.relex.circleindicator.CircleIndicator;

public class ThumbnailActivity extends BaseActivity {

	ViewPager viewPager;
	LayoutInflater inflater;
	ThumbnailPagerAdapter adapter;
	int currentIndex;
	LinkedList<View> recycledViews;
	ArrayList<String> thumbnails;
	CircleIndicator indicator;
	
	/**
	 * CLEAR_TOP brings back an existing viewer instead of stacking another; index picks the first
	 * page shown and thumb carries the URL list.
	 */
	public static void start(Context context, int index, ArrayList<String> thumbnails) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("index", index);
		intent.putStringArrayListExtra("thumb", thumbnails);
		intent.setClass(context, ThumbnailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Full-screen flags are set before the content view is created, so the layout starts
		// without a status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thumbnail);
		if (getIntent() != null) {
			this.thumbnails = getIntent().getStringArrayListExtra("thumb");
			this.currentIndex = getIntent().getIntExtra("index", 0);
		}
		this.viewPager = (ViewPager) findViewById(R.id.vp_thumbnail);
		this.indicator = (CircleIndicator) findViewById(R.id.indicator);
		inflater = LayoutInflater.from(this);
		recycledViews = new LinkedList<>();
		if (this.thumbnails != null) {
			adapter = new ThumbnailPagerAdapter();
			viewPager.setAdapter(adapter);
			// Indicator dots are shown only for 30 pages or fewer; longer lists hide the
			// indicator.
			if (thumbnails.size() <= 30) {
				indicator.setViewPager(viewPager);
			} else {
				indicator.setVisibility(View.GONE);
			}

			// An index past the end is ignored, so the pager stays on the first page.
			if (currentIndex < thumbnails.size()) {
				viewPager.setCurrentItem(currentIndex);
			}
		}
	}
	
	class ThumbnailPagerAdapter extends PagerAdapter {
		
		class ViewHolder {
			ImageView imageView;
			TextView errorText;
			ProgressBar progressBar;
		}

		/**
		 * The removed page goes into the pool so instantiateItem can reuse it instead of inflating
		 * a new one.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
			recycledViews.add(view);
		}
		
		@Override
		public int getCount() {
			return thumbnails.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			ViewHolder holder = null;
			// A reused page keeps its ViewHolder tag and its close-on-tap listener, which are
			// attached only when a page is first inflated.
			if (!recycledViews.isEmpty()) {
				view = recycledViews.removeFirst();
				holder = (ViewHolder) view.getTag();
			} else {
				view = inflater.inflate(R.layout.activity_thumbnail_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.iv_thumbnail);
				holder.errorText = (TextView) view.findViewById(R.id.tv_error);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_thumbnail);
				
				view.setTag(holder);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			
			holder.errorText.setVisibility(View.GONE);
			String url = thumbnails.get(position);
			float rotation = 0;
			// "url;width;height": landscape images are shown rotated
			if (url.contains(";")) {
				// For "a.jpg;800;600" the URL becomes "a.jpg", and since 800 > 600 the image is
				// rotated 90 degrees; "a.jpg;600;800" stays unrotated. Both size fields must be
				// integers, or Integer.valueOf throws.
				String[] params = url.split(";");
				url = params[0];
				int w = Integer.valueOf(params[1]);
				int h = Integer.valueOf(params[2]);
				if (w > h) {
					rotation = 90;
				}
			}
			final ViewHolder viewHolder = holder;
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			PicassoHelper.load2(mContext, url, R.mipmap.ic_launcher, holder.imageView);
			// Placeholder and error use the same image, and the callback hides the spinner on
			// success and on error alike.
			Picasso.with(mContext)
					.load(url)
					.placeholder(R.mipmap.default_page_jt)
					.error(R.mipmap.default_page_jt)
					.rotate(rotation)
					.into(holder.imageView, new Callback() {
				@Override
				public void onSuccess() {
					viewHolder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					viewHolder.progressBar.setVisibility(View.GONE);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches it.
			return (view == object);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops the pooled pages so they are not kept after the viewer closes.
		recycledViews.clear();
		super.onDestroy();
	}
}
