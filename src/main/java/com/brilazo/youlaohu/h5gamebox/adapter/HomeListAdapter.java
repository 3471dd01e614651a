/*
 * Drives a RecyclerView home list. Each ValueHolder's info code picks the row type, and that type
 * selects a layout and holder in onCreateContentViewHolder. The holder's class then picks a
 * binding branch in onBindContentViewHolder. A header holds four shortcut icons and an
 * auto-scrolling banner whose links come from setHomeData. setItems replaces the rows and raises
 * the dataChanged flag that the recent-play bind reads. Game taps either start the game through
 * GameLauncher or open its detail page. Ad and banner taps route by a code to a web view, a game
 * detail screen or a gift detail screen.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.DeviceInfo;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.model.GameLink;
import com.brilazo.youlaohu.h5gamebox.model.section.AdSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GameLargeSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GridNoStartSection;
import com.brilazo.youlaohu.h5gamebox.model.section.GridStartSection;
import com.brilazo.youlaohu.h5gamebox.model.section.RecentPlaySection;
import com.brilazo.youlaohu.h5gamebox.model.section.SectionType;
import com.brilazo.youlaohu.h5gamebox.model.section.SlideSection;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GiftDetailActivity;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.util.ListUtils;
import com.brilazo.youlaohu.h5gamebox.holder.BaseParallaxViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.HorizontalListViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.list.holder.AdHolder;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameButtonHolder;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameGridHolder;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameSimpleHolder;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameSizedHolder;
import com.brilazo.youlaohu.h5gamebox.list.holder.HomeHeaderHolder;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.thirdparty.holder.ValueHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.image.PicassoHelper;
import com.brilazo.youlaohu.h5gamebox.view.autoviewpager.AutoScrollViewPager;
import com.brilazo.youlaohu.h5gamebox.view.autoviewpager.adapter.SlideImageAdapter;

import java.util.List;

public class HomeListAdapter extends PagedListAdapter<ValueHolder> {
    /**
     * Starts false, so a recent-play row bound before any setItems call is not told of a change.
     */
    private boolean dataChanged = false;
    /**
     * Banner source for the header. It stays null until setHomeData runs, and while it is null the
     * header binds its icons but leaves the pager alone.
     */
    private SlideSection homeData;
    /**
     * Built on the first header bind that sees a non-empty link list, then kept. A later
     * setHomeData does not rebuild it.
     */
    private SlideImageAdapter bannerAdapter;
    /**
     * Passed to the pager both as its interval and on every startAutoScroll call.
     */
    private int bannerInterval = 3000;

    public HomeListAdapter(Activity context, RecyclerView recyclerView, View loadView, View emptyView) {
        super(context, recyclerView, loadView, emptyView);
    }

    @Override
    public int getViewType(int position, boolean footerView) {
        // Converts an adapter position to a content index and returns that section's info code,
        // which is the viewType compared against the SectionType codes. The footerView flag is
        // ignored. Callers in this class pass adapter positions, such as the holder position in
        // the large-game branch.
        ValueHolder section = items.get(getContentPosition(position));
        return section.info.getCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup, ParallaxState parallaxState, int viewType) {
        // Views are inflated with no parent, so they come back without layout params. A branch may
        // set its own, and the last step fills in any that are still missing.
        BaseParallaxViewHolder holder = null;
        View view = null;

        if (viewType == SectionType.RECENT_PLAY.getCode()) {
            view = inflater.inflate(R.layout.recent_play_viewholder, null);
            holder = new HorizontalListViewHolder(view);
        } else if (viewType == SectionType.A_GAME_L.getCode()) {
            view = inflater.inflate(R.layout.game_list_item_layout, null);
            holder = new GameSimpleHolder(view);
        } else if (viewType == SectionType.GRID_START.getCode()) {
            view = inflater.inflate(R.layout.game_grid_can_start_layout_2, null);
            holder = new GameButtonHolder(view);
        } else if (viewType == SectionType.GRID_NO_START.getCode()) {
            view = inflater.inflate(R.layout.game_grid_can_not_start_layout_2, null);
            holder = new GameGridHolder(view);
        } else if (viewType == SectionType.A_GAME_S.getCode()) {
            view = inflater.inflate(R.layout.game_list_item_layout, null);
            holder = new GameSizedHolder(view);
        } else if (viewType == SectionType.AD.getCode()) {
            view = inflater.inflate(R.layout.ad_image_layout, null);
            // The ad height follows screen width at a fixed ratio. A 1080 px wide screen gives
            // (int)(1080 × 0.48333332) = 521 px, because the cast truncates.
            float w = DeviceInfo.getScreenWidth(activity);
            int h = (int) (w * 0.48333332F);
            if (view.getLayoutParams() == null) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, h);
                view.setLayoutParams(lp);
            }
            holder = new AdHolder(view);
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. An ad view that already got params above
        // skips this step.
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
            view.setLayoutParams(lp);
        }

        return holder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ParallaxState parallaxState, int position) {
        // The superclass bind runs first. After that, the holder's class chooses the branch, and
        // each branch casts the item at position to the matching section class. A section whose
        // class disagrees with its holder would fail that cast.
        super.onBindContentViewHolder(holder, parallaxState, position);

        int groupIndex;
        int groupPosition;
        int dataSize;
        if (HorizontalListViewHolder.class.isInstance(holder)) {
            HorizontalListViewHolder horizontalHolder = (HorizontalListViewHolder) holder;

            RecentPlaySection data = (RecentPlaySection) items.get(position);
            horizontalHolder.bind(data.getTitle(), data.getGames(), dataChanged);
            // The flag is raised by setItems and cleared after the first recent-play bind. Only
            // that bind after new data tells the horizontal list the data changed. Later rebinds
            // caused by scrolling pass false.
            dataChanged = false;
            horizontalHolder.setSpacing(0);
        } else if (GameSimpleHolder.class.isInstance(holder)) {
            GameSimpleHolder gameHolder = (GameSimpleHolder) holder;

            GameLargeSection section = (GameLargeSection) items.get(position);
            GameInfo game = section.getGame();
            gameHolder.bindGame(game);

            // The category strip shows only for a selected section whose game has a non-empty play
            // URL. Its text comes from getCover.
            if (section.isSelected() && !TextUtils.isEmpty(game.getPlayUrl())) {
                gameHolder.getCategoryLayout().setVisibility(View.VISIBLE);
                gameHolder.getCategoryText().setText(game.getCover());
            } else {
                gameHolder.getCategoryLayout().setVisibility(View.GONE);
            }

            // Spacing looks one row ahead. groupPosition is the holder's adapter position.
            // dataSize is the item count minus one, minus one more when a header exists. For
            // example, with a header and an item count of 6, dataSize is 4, so rows at positions 0
            // to 3 compare with the next row and later rows take the else branch.
            groupPosition = gameHolder.getPosition();
            groupIndex = getViewType(groupPosition, false);
            dataSize = getItemCount() - 1;
            if (hasHeader()) {
                dataSize -= 1;
            }

            if (dataSize > groupPosition) {
                int next = getViewType(groupPosition + 1, false);
                // When the next row is a different section type, this game row ends its group
                // and gets an 8 dp gap before the next section.
                if (groupIndex != next) {
                    gameHolder.setBottomSpace(AppUtils.dpToPx(activity, 8));
                    gameHolder.setSpacing(0);
                } else {
                    // The next row has the same section type, so it is read as another large-game
                    // row. Rows whose play URLs match are drawn as one block with a 1 dp divider.
                    // A different URL starts a new visual group with an 8 dp gap.
                    GameLargeSection s = (GameLargeSection) items.get(position + 1);
                    GameInfo nextGame = s.getGame();
                    if (TextUtils.equals(nextGame.getPlayUrl(), game.getPlayUrl())) {
                        // show game list together
                        gameHolder.setBottomSpace(0);
                        gameHolder.setSpacing(AppUtils.dpToPx(activity, 1));
                    } else {
                        gameHolder.setBottomSpace(AppUtils.dpToPx(activity, 8));
                        gameHolder.setSpacing(0);
                    }
                }
            } else {
                // Rows past that bound get neither a divider nor a gap.
                gameHolder.setSpacing(0);
                gameHolder.setBottomSpace(0);
            }

            gameHolder.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Listeners look up the section again from the clicked adapter position
                    // instead of capturing it. A recycled holder then still opens the game it
                    // currently shows. getContentPosition removes the header offset.
                    GameLargeSection section = (GameLargeSection) items.get(getContentPosition(position));
                    GameInfo game = section.getGame();
                    // Accelerated or preloaded games skip the detail page and start at once. All
                    // other games open the detail screen by id.
                    if (game.isAccelerated() || game.isPreloaded()) {
                        GameLauncher.launch(activity, game);
                        return;
                    }

                    GameDetailActivity.launch(activity, game.getId());
                }
            });

            // The action button always starts the game, whatever its flags.
            gameHolder.setButtonListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    GameLargeSection section = (GameLargeSection) items.get(getContentPosition(position));
                    GameInfo game = section.getGame();
                    GameLauncher.launch(activity, game);
                }
            });
        } else if (GameButtonHolder.class.isInstance(holder)) {
            final GameButtonHolder buttonHolder = (GameButtonHolder) holder;

            // Every grid-with-button row ends with an 8 dp gap and no divider. Large-game rows
            // differ, because their spacing depends on the row that follows.
            buttonHolder.setSpacing(0);
            buttonHolder.setBottomSpace(AppUtils.dpToPx(activity, 8));

            GridStartSection section = (GridStartSection) items.get(position);
            List<GameInfo> gridData = section.getGames();
            // The holder has a fixed number of slots. Slots past the section's game count are made
            // INVISIBLE rather than GONE, so they keep their room in the grid. With 4 slots and 3
            // games, slot 3 is hidden.
            for (int i = 0; i < buttonHolder.getItemCount(); i++) {
                if (i < gridData.size()) {
                    buttonHolder.getItem(i).setVisibility(View.VISIBLE);
                    buttonHolder.bindGame(i, gridData.get(i));
                } else {
                    buttonHolder.getItem(i).setVisibility(View.INVISIBLE);
                }
            }
            buttonHolder.getTitleText().setText(section.getTitle());
            buttonHolder.setListener(new GameButtonHolder.GridClickListener() {
                @Override
                public void onItemClick(View view, int position, int subPosition) {
                    GridStartSection section = (GridStartSection) items.get(getContentPosition(position));
                    List<GameInfo> data = section.getGames();
                    GameInfo game = data.get(subPosition);
                    // Only the accelerated flag sends a grid tap straight to the game. Preloaded
                    // games still open the detail screen here, unlike in the large-game row.
                    if (game.isAccelerated()) {
                        GameLauncher.launch(activity, game);
                        return;
                    }

                    GameDetailActivity.launch(activity, game.getId());
                }
            });

            buttonHolder.setButtonListener(new GameButtonHolder.GridClickListener() {
                @Override
                public void onItemClick(View view, int position, int sub) {
                    GridStartSection section = (GridStartSection) items.get(getContentPosition(position));
                    List<GameInfo> data = section.getGames();
                    GameInfo game = data.get(sub);
                    GameLauncher.launch(activity, game);
                }
            });
        } else if (GameGridHolder.class.isInstance(holder)) {
            GameGridHolder gridHolder = (GameGridHolder) holder;
            // Only the spacing is reset here. This branch sets no bottom space and no button
            // listener.
            gridHolder.setSpacing(0);

            GridNoStartSection section = (GridNoStartSection) items.get(position);
            List<GameInfo> gridData = section.getGames();
            for (int i = 0; i < gridHolder.getItemCount(); i++) {
                if (i < gridData.size()) {
                    gridHolder.getItem(i).setVisibility(View.VISIBLE);
                    gridHolder.bindGame(i, gridData.get(i));
                } else {
                    gridHolder.getItem(i).setVisibility(View.INVISIBLE);
                }
            }
            gridHolder.getTitleText().setText(section.getTitle());
            gridHolder.setListener(new GameButtonHolder.GridClickListener() {
                @Override
                public void onItemClick(View view, int position, int subPosition) {
                    GridNoStartSection section = (GridNoStartSection) items.get(getContentPosition(position));
                    List<GameInfo> data = section.getGames();
                    GameInfo game = data.get(subPosition);
                    // Uses the same rule as the button grid: accelerated games launch, and all
                    // others open their detail screen.
                    if (game.isAccelerated()) {
                        GameLauncher.launch(activity, game);
                        return;
                    }

                    GameDetailActivity.launch(activity, game.getId());
                }
            });
        } else if (AdHolder.class.isInstance(holder)) {
            AdHolder adHolder = (AdHolder) holder;

            AdSection data = (AdSection) items.get(position);
            final GameLink ad = data.getLink();
            // The ad image loads through PicassoHelper from the link URL, with the default banner
            // resource as the fallback argument.
            PicassoHelper.load2(activity, ad.getUrl(), R.mipmap.default_page_banner, adHolder.getImage());

            adHolder.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AdSection section = (AdSection) items.get(getContentPosition(position));
                    GameLink link = section.getLink();
                    // The link's name value selects the target, and its icon value is passed as
                    // the argument. "0" opens a web view, "1" opens game detail and "2" opens gift
                    // detail. Any other value does nothing.
                    if ("0".equals(link.getName())) {
                        WebViewActivity.start(activity, link.getIcon(), "");
                    } else if ("1".equals(link.getName())) {
                        GameDetailActivity.launch(activity, link.getIcon());
                    } else if ("2".equals(link.getName())) {
                        GiftDetailActivity.startGift(activity, link.getIcon());
                    }
                }
            });
        }
    }

    public void setHomeData(SlideSection data) {
        // Stores the banner source. Once attached to a RecyclerView, it asks position 0 to rebind,
        // which reaches onBindHeaderViewHolder where homeData is read. Before attachment, the data
        // waits for the first header bind.
        homeData = data;
        if (recyclerView != null) {
            notifyItemChanged(0);
        }
    }

    @Override
    public void setItems(List<ValueHolder> data) {
        // The flag is raised before the superclass takes the data, so the recent-play bind that
        // follows this update sees it.
        dataChanged = true;
        super.setItems(data);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int index) {
        View view = inflater.inflate(R.layout.main_navigation_layout, null);
        // The banner pager is sized only when the inflated header has no layout params, which is
        // the case after inflating with no parent. The pager's height follows screen width at the
        // same ratio as ad rows, and the header spans the full width at wrap-content height.
        if (view.getLayoutParams() == null) {
            float w = DeviceInfo.getScreenWidth(activity);
            int h = (int) (w * 0.48333332F);
            ViewPager slideLayout = (ViewPager)view.findViewById(R.id.viewpager);
            if (slideLayout.getLayoutParams() == null) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, h);
                slideLayout.setLayoutParams(lp);
            } else {
                slideLayout.getLayoutParams().height = h;
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -2);
            view.setLayoutParams(lp);
        }
        return new HomeHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        HomeHeaderHolder headerHolder = (HomeHeaderHolder)holder;

        ImageView grid1 = headerHolder.getGridItemIcon0();
        ImageView grid2 = headerHolder.getGridItemIcon1();
        ImageView grid3 = headerHolder.getGridItemIcon2();
        ImageView grid4 = headerHolder.getGridItemIcon3();

        headerHolder.setSpacing(0);
        headerHolder.setBottomSpace(AppUtils.dpToPx(activity, 8));
        int w = AppUtils.dpToPx(activity, 40);
        int smallW = AppUtils.dpToPx(activity, 24);
        // Three icons are drawn at 40 dp and the fourth at 24 dp, each from a raw resource with
        // two colors. They are redrawn on every header bind.
        PictureDrawables.setPictureToView(activity, grid1, R.raw.ic_announcement_40px, 0xFF000000, 0xFFFFFFFF, w, w);
        PictureDrawables.setPictureToView(activity, grid2, R.raw.ic_sort_40px, 0xFF000000, 0xFFFFFFFF, w, w);
        PictureDrawables.setPictureToView(activity, grid3, R.raw.ic_games_40px, 0xFF000000, 0xFFFFFFFF, w, w);
        PictureDrawables.setPictureToView(activity, grid4, R.raw.ic_tab_signin_24px, 0xFF000000, 0xFFFFFFFF, smallW, smallW);

        AutoScrollViewPager pager = headerHolder.getViewPager();
        if (homeData != null) {
            SlideSection data = homeData;

            // The adapter is built only when links exist. It is set to infinite so the pager can
            // wrap in both directions.
            if (bannerAdapter == null) {
                if (data.getLinks().size() > 0) {
                    bannerAdapter = new SlideImageAdapter(activity, data.getLinks());
                    bannerAdapter.setInfinite(true);
                    bannerAdapter.setOnItemClickListener(new SlideImageAdapter.OnAdClickListener() {
                        @Override
                        public void onAdClick(int position, GameLink link) {
                            // Banner taps use the same name-code routing as ad rows.
                            if ("0".equals(link.getName())) {
                                WebViewActivity.start(activity, link.getIcon(), "");
                            } else if ("1".equals(link.getName())) {
                                GameDetailActivity.launch(activity, link.getIcon());
                            } else if ("2".equals(link.getName())) {
                                GiftDetailActivity.startGift(activity, link.getIcon());
                            }
                        }
                    });
                }
            }

            // On the first bind with links, the pager gets the adapter, interval and indicator.
            // Later binds only restart scrolling, which also resumes it after stopAutoScroll.
            if (pager.getAdapter() == null && data.getLinks().size() > 0) {
                pager.setInterval(bannerInterval);
                pager.setAdapter(bannerAdapter);
                pager.startAutoScroll(bannerInterval);
                // Starts near the middle of the infinite range, at a multiple of the link count,
                // so the first link shows with room to swipe either way. With 5 links,
                // Integer.MAX_VALUE / 2 is 1073741823, its remainder by 5 is 3, and the start item
                // is 1073741820. The size check above keeps the divisor nonzero.
                pager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % ListUtils.sizeOf(data.getLinks()));
                headerHolder.getLinearIndicator().setViewPager(pager);
            } else {
                pager.startAutoScroll(bannerInterval);
            }
        }
    }

    @Override
    public void stopAutoScroll(RecyclerView.ViewHolder holder) {
        // The holder is cast to HomeHeaderHolder, so this must only receive the header holder. It
        // halts the banner scrolling that onBindHeaderViewHolder started.
        super.stopAutoScroll(holder);
        HomeHeaderHolder headerHolder = (HomeHeaderHolder)holder;
        headerHolder.getViewPager().stopAutoScroll();
    }
}
