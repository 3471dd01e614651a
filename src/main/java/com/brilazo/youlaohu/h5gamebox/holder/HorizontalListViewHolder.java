/*
 * Shows a titled row with a horizontally scrolling list of games, and tapping a game launches it
 * through GameLauncher. The constructor gives the inner RecyclerView a horizontal
 * LinearLayoutManager. bind() sets the title and builds a GameGridAdapter over the given list. On
 * later binds it keeps the existing adapter unless a refresh is requested.
 */
package com.brilazo.youlaohu.h5gamebox.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;

import java.util.List;

public class HorizontalListViewHolder extends BaseParallaxViewHolder {

    private RelativeLayout titleLayout;
    private TextView titleView;
    private ImageView arrowView;

    private RecyclerView recyclerView;

    /**
     * Created on the first bind and kept across binds; it holds the list it was built with.
     */
    private RecyclerView.Adapter adapter;

    public HorizontalListViewHolder(View view) {
        super(view);

        titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        titleView = (TextView) titleLayout.findViewById(R.id.tv_title);
        arrowView = (ImageView) titleLayout.findViewById(R.id.arrow_right);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);

        final Context context = view.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void bind(String title, List<GameInfo> games, boolean needRefresh) {
        titleView.setText(title);
        // Without needRefresh, a rebound holder keeps the old adapter and its old list even when a
        // different games list is passed; only the title is updated.
        if (adapter == null || needRefresh) {
            adapter = new GameGridAdapter(games);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public int getMarginBottom() {
        // Bottom margin reported for the parallax divider: 8 dp converted to pixels for the
        // current display.
        return AppUtils.dpToPx(itemView.getContext(), 8.0F);
    }


    class GameGridAdapter extends RecyclerView.Adapter {

        LayoutInflater inflater;

        List<GameInfo> items;


        public GameGridAdapter(List<GameInfo> items) {
            inflater = LayoutInflater.from(itemView.getContext());
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated with no parent, so its root gets no parent LayoutParams from
            // the XML; its background is then cleared.
            View v = inflater.inflate(R.layout.game_grid_list_item_layout, null);
            v.setBackgroundDrawable(null);
            return new GameCheckViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GameInfo gameInfo = items.get(position);
            GameCheckViewHolder viewHolder = (GameCheckViewHolder) holder;
            viewHolder.bind(gameInfo);

            viewHolder.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Looks up the game by the position that GameCheckViewHolder passes to the
                    // listener, not by the position captured at bind time.
                    GameInfo game = items.get(position);
                    GameLauncher.launch(v.getContext(), game);
                }
            });
        }
    }
}
