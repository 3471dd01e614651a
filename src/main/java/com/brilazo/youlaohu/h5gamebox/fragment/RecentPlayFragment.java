/*
 * Shows a grid of games, with an optional menu whose clean item is made visible once non-empty
 * data arrives. newInstance stores all settings as arguments, and onCreate reads has_menu and
 * recent. recent is passed to the GameGridAdapter. has_menu decides whether onCreateOptionsMenu
 * runs and so whether cleanMenuItem exists. The layout manager gives whole rows to view type 2 and
 * single cells to the rest. The empty view offers a button that opens the home tab.
 */
package com.brilazo.youlaohu.h5gamebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.adapter.GameGridAdapter;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

public class RecentPlayFragment extends GameListFragment {
    /**
     * Null until onCreateOptionsMenu runs, which only happens when has_menu is true.
     */
    MenuItem cleanMenuItem;
    /**
     * Used both as the grid's column count and as the span of full-width rows, so the two stay
     * equal.
     */
    int columnCount = 3;
    private boolean hasMenu2 = false, recent = false;


    /**
     * url, empty_msg and empty_icon are stored here but not read in this class.
     */
    public static RecentPlayFragment newInstance(String dataUrl, String emptyMsg, int emptyIcon, boolean hasMenu, boolean isRecent) {
        final Bundle args = new Bundle();
        RecentPlayFragment fragment = new RecentPlayFragment();
        args.putString("url", dataUrl);
        args.putString("empty_msg", emptyMsg);
        args.putInt("empty_icon", emptyIcon);
        args.putBoolean("has_menu", hasMenu);
        args.putBoolean("recent", isRecent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public PagedListAdapter<GameInfo> createAdapter(Activity activity, RecyclerView recyclerView, View headerView, View footerView) {
        // Passes the recent flag taken from the arguments on to the adapter.
        dataAdapter = new GameGridAdapter(activity, recyclerView, headerView, footerView, recent);
        return dataAdapter;
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    public void onDataLoaded(PageResult result, boolean inRefreshing) {
        super.onDataLoaded(result, inRefreshing);
        // Only makes the item visible; nothing in this method hides it when a later load is empty
        // or fails.
        if (cleanMenuItem != null && result != null && result.isSuccess() && result.getItems().size() > 0)
            cleanMenuItem.setVisible(true);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new GridLayoutManager(activity, columnCount);
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int ret;
                // With 3 columns, a type-2 position fills a row of 3 cells, while every other type
                // sits three to a row.
                int type = dataLoader.getAdapter().getItemViewType(position);
                // view type 2 spans the whole row, everything else takes one cell
                switch (type) {
                    case 2:
                        ret = columnCount;
                        break;
                    default:
                        ret = 1;
                        break;
                }
                return ret;
            }
        });
        return layoutManager;
    }

    void clearRecent() {
    }


    @Override
    public void onBindEmptyView(View view) {
        // Unlike CategoryFragment there is no null check here, so the empty view must be non-null
        // and contain tv_empty_view, image and button.
        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty_view);
        tvEmpty.setText(emptyMessage);
        ImageView imgView = (ImageView) view.findViewById(R.id.image);
        imgView.setImageResource(emptyIconRes);
        Button button = (Button) view.findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.play_the_game);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openHomeTab(activity);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both flags stay false, so no options menu is requested.
        if (args != null) {
            hasMenu2 = args.getBoolean("has_menu", false);
            recent = args.getBoolean("recent", false);
        }
        setHasOptionsMenu(hasMenu2);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recent_play_menu, menu);
        cleanMenuItem = menu.findItem(R.id.action_clean);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The clean item is consumed here, and every other item goes to the base class.
        if (item.getItemId() == R.id.action_clean) {
            clearRecent();
            ret = true;
        } else
            ret = super.onOptionsItemSelected(item);
        return ret;
    }
}
