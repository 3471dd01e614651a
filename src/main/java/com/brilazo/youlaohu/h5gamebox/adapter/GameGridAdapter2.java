/*
 * Turns a paged list of game sections into grid rows, resolving each adapter position to its
 * section through getContentPosition. A row's view type is the code of its section's info, and
 * onCreateContentViewHolder picks a button grid for the GRID_START code and a plain grid for any
 * other code. Binding fills the holder's fixed slots from the section's games. For plain grids,
 * binding hides the title when a row repeats the title of the plain row before it. Each click
 * looks the section up again from the clicked position and passes the game to GameLauncher.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameButtonHolder;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameGridHolder;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.model.section.GridNoStartSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GridStartSection;
import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;

import java.util.List;

/**
 * Items are sections whose value holds a list of games and whose info carries the type code.
 */
public class GameGridAdapter2 extends PagedListAdapter<ValueHolder<List<GameInfo>>> {

    public GameGridAdapter2(Activity activity, RecyclerView recyclerView, View headerView,
                            View footerView) {
        super(activity, recyclerView, headerView, footerView);
    }

    @Override
    public int getViewType(int position, boolean extra) {
        int itemViewType;

        // A position maps to its section through getContentPosition, so several positions can share a
        // section.
        ValueHolder<List<GameInfo>> valueHolder = items.get(getContentPosition(position));

        // This code is compared with SectionType.GRID_START.getCode() when holders are created, so
        // the section's info decides which layout the row gets.
        itemViewType = valueHolder.info.getCode();

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState savedState, int viewType) {
        View v;
        BaseParallaxViewHolder holder;

        if (viewType == SectionType.GRID_START.getCode()) {
            // Inflating with a null parent leaves the root without layout params, which is why
            // full width and wrapped height are filled in below when they are absent.
            v = inflater.inflate(R.layout.game_grid_can_start_layout_2, null);
            holder = new GameButtonHolder(v);
        } else {
            v = inflater.inflate(R.layout.game_grid_can_not_start_layout_2, null);
            holder = new GameGridHolder(v);
        }

        if (v.getLayoutParams() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(lp);
        }
        ((BaseParallaxViewHolder) holder).setBottomSpace(0);
        ((BaseParallaxViewHolder) holder).setSpacing(0);

        return holder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holderParam, ParallaxState state, int position) {
        super.onBindContentViewHolder(holderParam, state, position);

        int sectionIndex;
        sectionIndex = getContentPosition(position);

        // The branch follows the holder class chosen at creation. The cast to GridStartSection
        // relies on sections with the GRID_START code being of that class.
        if (GameButtonHolder.class.isInstance(holderParam)) {
            GameButtonHolder holder = (GameButtonHolder) holderParam;

            holder.setTopSpace(AppUtils.dpToPx(activity, 8.0f));

            GridStartSection section = (GridStartSection) items.get(sectionIndex);

            holder.setTitle(section.getTitle());


            List<GameInfo> games = section.getGames();
            // Slots that have a game are bound and shown, and the rest are made INVISIBLE so they
            // keep their space. With four slots and two games, slots 2 and 3 stay empty but the
            // row keeps its layout.
            for (int i = 0; i < holder.getItemCount(); i += 1) {
                if (i < games.size()) {
                    holder.bindGame(i, games.get(i));
                    holder.getItem(i).setVisibility(View.VISIBLE);
                } else {
                    holder.getItem(i).setVisibility(View.INVISIBLE);
                }
            }

            // The tapped item and its button both launch the same game. Each listener resolves the
            // section again from itemPosition at click time rather than keeping the one from this
            // bind.
            holder.setListener(new GameButtonHolder.GridClickListener() {

                @Override
                public void onItemClick(View view, int itemPosition, int index) {
                    int sectionIndex = getContentPosition(itemPosition);

                    GridStartSection section = (GridStartSection) items.get(sectionIndex);

                    GameInfo game = section.getGames().get(index);
                    GameLauncher.launch(activity, game);

                }
            });

            holder.setButtonListener(new GameButtonHolder.GridClickListener() {

                @Override
                public void onItemClick(View view, int itemPosition, int index) {
                    int sectionIndex = getContentPosition(itemPosition);

                    GridStartSection section = (GridStartSection) items.get(sectionIndex);

                    GameInfo game = section.getGames().get(index);
                    GameLauncher.launch(activity, game);
                }
            });
        } else if (GameGridHolder.class.isInstance(holderParam)) {
            GameGridHolder holder = (GameGridHolder) holderParam;

            // Only the first row gets the 8dp top gap here; later rows get theirs from the
            // comparison below.
            if (position == 0) {
                holder.setTopSpace(AppUtils.dpToPx(activity, 8.0f));
            }

            GridNoStartSection section = (GridNoStartSection) items.get(sectionIndex);


            // A plain grid that follows a plain grid with the same title hides its title and drops
            // its top gap, so consecutive rows read as one block. Two rows both titled A: the
            // second shows no title and 0 top space, while a row titled B after A shows its title
            // with an 8dp gap.
            if (position > 0) {
                int itemViewType = getViewType(position, false);
                int prevItemViewType = getViewType(position - 1, false);

                if (itemViewType == prevItemViewType) {

                    // The previous row's section is read from sectionIndex - 1, the entry before
                    // this one in items.
                    GridNoStartSection prevSection = (GridNoStartSection) items.get(sectionIndex - 1);


                    if (section.getTitle().equals(prevSection.getTitle())) {
                        holder.setTitleVisible(false);
                        holder.setTopSpace(0);
                    } else {
                        holder.setTitleVisible(true);
                        holder.setTopSpace(AppUtils.dpToPx(activity, 8.0f));
                    }
                } else {
                    // The row above is a button grid, so this row starts a new block with its
                    // title and gap.
                    holder.setTitleVisible(true);
                    holder.setTopSpace(AppUtils.dpToPx(activity, 8.0f));
                }
            } else {
                // Position 0 always shows its title.
                holder.setTitleVisible(true);
            }

            holder.setTitle(section.getTitle());


            List<GameInfo> games = section.getGames();

            for (int i = 0; i < holder.getItemCount(); i += 1) {
                if (i < games.size()) {
                    holder.getItem(i).setVisibility(View.VISIBLE);
                    holder.bindGame(i, games.get(i));
                } else {
                    holder.getItem(i).setVisibility(View.INVISIBLE);
                }
            }

            holder.setListener(new GameButtonHolder.GridClickListener() {

                @Override
                public void onItemClick(View view, int itemPosition, int index) {
                    int sectionIndex = getContentPosition(itemPosition);

                    GridNoStartSection section = (GridNoStartSection) items.get(sectionIndex);

                    GameInfo game = section.getGames().get(index);
                    GameLauncher.launch(activity, game);
                }
            });
        }
    }

}
