/*
 * Paged adapter that lists GameBrief categories as icon rows. A click maps the adapter position to
 * a data index with getContentPosition and opens CategoryGameListActivity with that category's id
 * and name.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.CategoryGameListActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.CategoryIconViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.model.GameBrief;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

public class CategoryAdapter extends PagedListAdapter<GameBrief> {

    private final String tag = "CategoryAdapter";

    public CategoryAdapter(Activity activity, RecyclerView recyclerView, View header, View footer) {
        super(activity, recyclerView, header, footer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState state, int viewType) {
        // Inflated without a parent, so the layout params from the XML are lost; the fallback sets
        // match-parent width and wrap-content height.
        View view = inflater.inflate(R.layout.category_item_layout, null);
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }

        return new CategoryIconViewHolder(view);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder v, ParallaxState state, int position) {
        super.onBindContentViewHolder(v, state, position);
        final GameBrief category = items.get(position);
        CategoryIconViewHolder iconHolder = (CategoryIconViewHolder) v;
        iconHolder.bind(category);
        // The listener looks the category up again from the position it receives, rather than
        // using the item bound above, so it reflects the data index at click time.
        iconHolder.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GameBrief category = items.get(getContentPosition(position));
                CategoryGameListActivity.start(activity, category.getId(), category.getName());
            }
        });
    }

}
