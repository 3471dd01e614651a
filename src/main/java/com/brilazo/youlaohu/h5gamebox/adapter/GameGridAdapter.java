/*
 * Shows GameInfo items as grid cells with a single layout and GameCheckViewHolder. On click, the
 * item is resolved through getContentPosition. Depending on the launchDirectly flag given to the
 * constructor, it is then either started with GameLauncher or opened in GameDetailActivity by its
 * id.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.GameCheckViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

public class GameGridAdapter extends PagedListAdapter<GameInfo> {
	/**
	 * Set once from the constructor's launch argument: true makes a click start the game, false
	 * opens its detail page.
	 */
	boolean launchDirectly = false;

	public GameGridAdapter(Activity activity, RecyclerView recycleView, View loadingView, View emptyView, boolean launch) {
		super(activity, recycleView, loadingView, emptyView);
		launchDirectly = launch;
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder( ViewGroup parent, ParallaxState parallaxState, int viewType) {
        // Inflated with a null root, so the view has no layout params and a match-width,
        // wrap-height default is set below.
        View view = inflater.inflate(R.layout.game_grid_list_item_layout , null);
        if (view.getLayoutParams() == null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
		}
		return new GameCheckViewHolder(view);
	}
	
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState parallaxState, int position) {
		// The raw position indexes items directly, while the click handler translates through
		// getContentPosition.
		GameInfo item = this.items.get(position);
		GameCheckViewHolder holder = (GameCheckViewHolder)viewHolder;
        holder.bind(item);
        // A new listener replaces the holder's previous one on every bind, and it reads
        // launchDirectly at click time.
        holder.setClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				int newPosition = getContentPosition(position);
				GameInfo info = items.get(newPosition);
				if (launchDirectly) {
					GameLauncher.launch(activity, info);
				} else {
					GameDetailActivity.launch(activity, info.getId());
				}
			}
		});
    }
}
