/*
 * Adapts a list of mixed detail sections (picture strip, intro text, sticky titles,
 * AnnounceSection rows) into a paged RecyclerView. getViewType reads each item's info code.
 * onCreateContentViewHolder maps that code to a layout and holder class, and hands any other code
 * to the PagedListAdapter. onBindContentViewHolder picks its branch by the holder's class and
 * casts the item at the bound position to the matching section class. Clicking an AnnounceSection
 * row opens WebViewActivity with the record's pay type and product id.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.OrderRecord;
import com.brilazo.youlaohu.h5gamebox.model.detail.AnnounceSection;
import com.brilazo.youlaohu.h5gamebox.model.detail.GameDetailPicSection;
import com.brilazo.youlaohu.h5gamebox.model.detail.GameIntroSection;
import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.model.section.StickyTitleSection;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.ArticleViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.BannerViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.CategoryViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.ExpandableViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.List;

public class GameDetailAdapter extends PagedListAdapter<ValueHolder> {
	/**
	 * Holds the last page index reported by pageListener; only onPageSelected writes it, so -1
	 * means no page has been selected yet.
	 */
	private int selectedPosition = -1;
    /**
     * Only onPageSelected has a body, storing the page index in selectedPosition; the two scroll
     * callbacks do nothing.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	
	
	public GameDetailAdapter(Activity activity, RecyclerView recycleView, View loadingView, View emptyView) {
		super(activity, recycleView, loadingView, emptyView);
	}
	
    @Override
    public int getViewType(int position, boolean isSection) {
    	// Positions are translated through getContentPosition before indexing items, so the view type
    	// follows the data item, not the raw adapter position.
    	return items.get(getContentPosition(position)).info.getCode();
    }    

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder( ViewGroup parent, ParallaxState parallaxState, int viewType) {
		View view = null;
		RecyclerView.ViewHolder holder = null;
		
		if (viewType == SectionType.GAME_DETAIL_PIC.getCode()) {
            view = inflater.inflate(R.layout.game_detail_pics_layout , null);
            holder = new BannerViewHolder(view);
			
		} else if (viewType == SectionType.GAME_INTRO.getCode()) {
            view = inflater.inflate(R.layout.game_detail_intro_layout , null);
            holder = new ExpandableViewHolder(view);
			
		} else if (viewType == SectionType.STICKY_TITLE.getCode()) {
            view = inflater.inflate(R.layout.sticky_title_layout , null);
            holder = new CategoryViewHolder(view);
            
		} else if (viewType == SectionType.ANNOUNCE.getCode()) {
            view = inflater.inflate(R.layout.announcement_item_layout2 , null);
            holder = new ArticleViewHolder(view);
			
		}
        
		// Inflating with a null root leaves the layout params unset, so a match-width, wrap-height
		// default is supplied; the view != null check covers codes that matched none of the four
		// branches.
		if (view != null && view.getLayoutParams() == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		}

        // Codes other than the four handled above get their holder from the superclass, and no
        // layout params are set on that view here.
        if (holder == null) {
			holder = super.onCreateContentViewHolder(parent, parallaxState, viewType);
        }

		return holder;
	}

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState parallaxState, int position) {
        // The superclass bind runs first, then the section-specific data is applied on top of it.
        super.onBindContentViewHolder(viewHolder, parallaxState, position);
        if (BannerViewHolder.class.isInstance(viewHolder)) {
			BannerViewHolder holder = (BannerViewHolder)viewHolder;
            RecyclerView picListView = holder.getPicList();
            // A recycled BannerViewHolder whose nested list already has an adapter keeps it, so
            // the pictures are read from the section only on the holder's first bind.
            if (picListView.getAdapter() == null) {
                // Indexed by the raw position here, unlike getItemViewType, which goes through
                // getContentPosition.
                GameDetailPicSection section = (GameDetailPicSection)items.get(position);
                // This local items shadows the adapter's items field for the rest of the block.
                List<String> items = section.getPics();
                picListView.setAdapter(new GamePicAdapter(activity, picListView, items));
            }
		} else if (ExpandableViewHolder.class.isInstance(viewHolder)) {
            ExpandableViewHolder holder = (ExpandableViewHolder)viewHolder;
            GameIntroSection section = (GameIntroSection) items.get(position);
			holder.getDescriptionView().setText(section.getIntro());
			holder.bind(section.getIntro());
            
		} else if (CategoryViewHolder.class.isInstance(viewHolder)) {
            CategoryViewHolder holder = (CategoryViewHolder)viewHolder;
            StickyTitleSection section = (StickyTitleSection) items.get(position);
            holder.getTitleView().setText(section.getTitle());
            
		} else {
            ArticleViewHolder holder = (ArticleViewHolder)viewHolder;
            AnnounceSection section = (AnnounceSection)items.get(position);
            holder.bind(section.getRecord());    
			// A new listener is attached on every bind; it resolves the clicked position through
			// getContentPosition and reads the record at click time, so it sees the current items
			// list.
			holder.setClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(View view, int position) {
                    int newPosition = getContentPosition(position);
                    AnnounceSection section = (AnnounceSection) items.get(newPosition);
					OrderRecord record = section.getRecord();
                    WebViewActivity.start(activity, record.getPayType(), record.getProductId());
				}
			});
            
			// no divider below the last item
			if (position < getItemCount() - 1) {
	            holder.setSpacing(1);
			} else {
	            holder.setSpacing(0);
			}
		}
	}
        

}
