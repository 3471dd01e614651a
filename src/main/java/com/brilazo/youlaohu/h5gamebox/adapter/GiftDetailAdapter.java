/*
 * Adapts a section list for a gift detail screen: a header gift, read-me blocks, sticky titles and
 * gift rows. The item's info code is its view type. Three codes have dedicated layouts and every
 * other code becomes a gift row, so binding casts by holder class. setHeaderGift expects item 0 to
 * be a GiftDetailHeadSection and rebinds it. getHeaderImage reads the icon bitmap from the holder
 * at adapter position 0 while it is attached.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.GiftDetailActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftDetailHeadSection;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftSection;
import com.brilazo.youlaohu.h5gamebox.model.gift.ReadMeSection;
import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.model.section.StickyTitleSection;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftReceivedDialog;
import com.brilazo.youlaohu.h5gamebox.holder.CategoryViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.GiftItemViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.GiftProgressViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.holder.TitleContentViewHolder;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

public class GiftDetailAdapter extends PagedListAdapter<ValueHolder> {
	
	public GiftDetailAdapter(Activity activity, RecyclerView recycleView, View loadingView, View emptyView) {
		super(activity, recycleView, loadingView, emptyView);
	}

    @Override
    public int getViewType(int position, boolean isSection) {
    	// The section code doubles as the view type, so sections with equal codes share recycled
    	// holders.
    	return items.get(getContentPosition(position)).info.getCode();
    }    

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder( ViewGroup parent, ParallaxState parallaxState, int viewType) {
		View view = null;
		RecyclerView.ViewHolder holder = null;
		
		if (viewType == SectionType.GIFT_DETAIL_HEAD.getCode()) {
            view = inflater.inflate(R.layout.gift_detail_header_layout , null);
            holder = new GiftProgressViewHolder(view);
		} else if (viewType == SectionType.READ_ME.getCode()) {
            view = inflater.inflate(R.layout.gift_detail_readme_layout , null);
            holder = new TitleContentViewHolder(view);
		} else if (viewType == SectionType.STICKY_TITLE.getCode()) {
            view = inflater.inflate(R.layout.sticky_title_layout , null);
            holder = new CategoryViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.gift_of_game_item_layout , null);
            holder = new GiftItemViewHolder(view);
        }
        
		// Null root on inflate, so a match-width, wrap-height default is supplied.
		if (view.getLayoutParams() == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		}

		return holder;
	}

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState parallaxState, int position) {
        // After the superclass bind, each branch casts the item at the raw position to the section
        // class implied by the holder type.
        super.onBindContentViewHolder(viewHolder, parallaxState, position);
        if (GiftProgressViewHolder.class.isInstance(viewHolder)) {
			GiftProgressViewHolder holder = (GiftProgressViewHolder)viewHolder;
            GiftDetailHeadSection section = (GiftDetailHeadSection)items.get(position);
			GiftItem gift = section.getGift();
			// The header always gets an 8dp bottom space and spacing 0, set before the gift is
			// bound.
			holder.setBottomSpace(AppUtils.dpToPx(
				activity,
				8.0F));
            holder.setSpacing(0);
			holder.bind(gift);
		} else if (TitleContentViewHolder.class.isInstance(viewHolder)) {
			TitleContentViewHolder holder = (TitleContentViewHolder)viewHolder;
            ReadMeSection section = (ReadMeSection)items.get(position);
			holder.getTitleView().setText(section.getTitle());
            holder.getContentView().setText(section.getContent());
            holder.setSpacing(0);
            ImageView icon = holder.getIcon();
            // The icon is drawn square at the s_size dimension; its tint color and raw picture
            // resource depend on the title.
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.s_size);
            int color;
            int resId;
			// Only a title equal to this literal gets the 8dp bottom space and the first color and
			// icon pair; any other title gets no bottom space and the second pair.
			if ("使用方法".equals(section.getTitle())) {
				holder.setBottomSpace(AppUtils.dpToPx(
					activity,
					8.0F));
                color = Color.parseColor("#3cb2ef");
                resId = R.raw.ic_detail_mine_24px;
            } else {
                holder.setBottomSpace(0);
                color = Color.parseColor("#ffda44");
                resId = R.raw.ic_index_gift_24px;
            }
            PictureDrawables.setPictureToView(
                activity,
                icon,
                resId,
                Color.BLACK,
                color,
                iconSize,
                iconSize);
		} else if (CategoryViewHolder.class.isInstance(viewHolder)) {
            CategoryViewHolder holder = (CategoryViewHolder)viewHolder;
            StickyTitleSection section = (StickyTitleSection) items.get(position);
            holder.getTitleView().setText(section.getTitle());
		} else {
			GiftItemViewHolder holder = (GiftItemViewHolder)viewHolder;
            GiftSection section = (GiftSection)items.get(position);
			holder.bind(section.getGift());
			// Two listeners per gift row: the item listener opens GiftDetailActivity for the
			// tapped gift's id, the other shows GiftReceivedDialog with the gift. Both look the
			// section up through getContentPosition when clicked.
			holder.setItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					int newPosition = getContentPosition(position);
                    GiftSection section = (GiftSection) items.get(newPosition);
                    GiftDetailActivity.startGift(activity, section.getGift().getId());
                }
			});

			holder.setClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					int newPosition = getContentPosition(position);
                    GiftSection section = (GiftSection) items.get(newPosition);
                    // The activity passed to the constructor must be a FragmentActivity for this
                    // cast to succeed.
                    GiftReceivedDialog.show(((FragmentActivity)activity).getSupportFragmentManager(), section.getGift());
                }
			});
		}
	}

    /**
     * Replaces the gift on the section at index 0 and rebinds adapter position 0; items must be
     * non-empty with a GiftDetailHeadSection first, or the get or the cast throws.
     */
    public void setHeaderGift(GiftItem item) {
        GiftDetailHeadSection section = (GiftDetailHeadSection)items.get(0);
        section.setGift(item);
        notifyItemChanged(0);
    }

    /**
     * Returns null when the adapter is empty or when position 0 has no header holder, for example
     * when it is scrolled off and findViewHolderForAdapterPosition returns null, since
     * isInstance(null) is false.
     */
    public Bitmap getHeaderImage() {
        if (getItemCount() <= 0) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        if (!GiftProgressViewHolder.class.isInstance(viewHolder)) {
            return null;
        }
    	return ((GiftProgressViewHolder)viewHolder).getIconBitmap();
    }

}
