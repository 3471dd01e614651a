/*
 * Shows GameInfo items as a ranked list with GameRankViewHolder, passing each row's position as
 * its rank. The first three positions get one rank color and the rest another; when subtitleType
 * is 2 the description shows the game's intro. A row click opens GameDetailActivity and the
 * holder's button launches through GameLauncher. Both resolve the item via getContentPosition at
 * click time.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.GameRankViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

public class GameRankAdapter extends PagedListAdapter<GameInfo> {

	/**
	 * Set from the constructor; only the value 2 changes binding, any other value leaves the
	 * description view to whatever holder.bind put there.
	 */
	int subtitleType = 1;

	public GameRankAdapter(Activity activity, RecyclerView recycleView, View loadingView, View emptyView, int type) {
		super(activity, recycleView, loadingView, emptyView);
		subtitleType = type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder( ViewGroup parent, ParallaxState parallaxState, int viewType) {
        View view = inflater.inflate(R.layout.game_rank_list_item_layout , null);
        if (view.getLayoutParams() == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		}
		return new GameRankViewHolder(view);
	}
	
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState parallaxState, int position) {
        super.onBindContentViewHolder(viewHolder, parallaxState, position);
		GameInfo item = this.items.get(position);
		GameRankViewHolder holder = (GameRankViewHolder)viewHolder;
        holder.bind(position, item);
        // The gift flag is hidden on every row regardless of the item.
        holder.getGiftFlag().setVisibility(View.GONE);
        if (subtitleType == 2) {
        	holder.getDescriptionView().setText(item.getIntro());
        }
        // highlight the top three ranks
        if (position < 3) {
        	holder.getRankView().setTextColor(Color.parseColor("#fc3158"));
        } else {
        	holder.getRankView().setTextColor(Color.parseColor("#212121"));
        }
        holder.setClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				int newPosition = getContentPosition(position);
				GameInfo info = items.get(newPosition);
				GameDetailActivity.launch(activity, info.getId());
			}
		});

        holder.setButtonClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				int newPosition = getContentPosition(position);
				GameInfo info = items.get(newPosition);
				GameLauncher.launch(activity, info);
			}
		});
    }
}
