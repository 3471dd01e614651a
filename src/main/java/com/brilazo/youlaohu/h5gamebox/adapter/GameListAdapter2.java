/*
 * Shows game rows, binding each GameInfo into a GameSizedHolder whose action button depends on the
 * kind of game. H5 games get a start button that hands the game to GameLauncher. Other games must
 * be ApkGame instances: they get a launch button when their package is installed, or an install
 * button that opens the game's URL. Tapping the row itself opens the detail screen. All four click
 * listeners read the inherited items list after mapping the clicked position through
 * getContentPosition.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.util.DeviceInfo;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameSizedHolder;
import com.brilazo.youlaohu.h5gamebox.model.ApkGame;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

public class GameListAdapter2 extends PagedListAdapter<GameInfo> {
    private final String tag = "SignInListAdapter";

    OnItemClickListener detailListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // getContentPosition subtracts one when a header row occupies position 0, which turns
            // the clicked position into an index into items.
            int realPosition = getContentPosition(position);
            GameInfo game = items.get(realPosition);
            GameDetailActivity.launch(activity, game.getId());
        }
    };

    OnItemClickListener downloadListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int realPosition = getContentPosition(position);
            GameInfo game = items.get(realPosition);
            GameLauncher.launch(activity, game);
        }
    };

    OnItemClickListener openLinkListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int realPosition = getContentPosition(position);
            GameInfo game = items.get(realPosition);
            String url = game.getUrl();
            // A VIEW intent carrying the game's URL lets the system choose which app handles the
            // link.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    };

    OnItemClickListener launchListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int realPosition = getContentPosition(position);
            // The cast requires an ApkGame, and this listener is only attached to rows whose game
            // is not H5.
            ApkGame game = (ApkGame) items.get(realPosition);
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(game.getApkName());
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // and in that case the tap does nothing.
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    };

    public GameListAdapter2(Activity activity, RecyclerView recyclerView, View topLayout, View bottomLayout) {
        super(activity, recyclerView, topLayout, bottomLayout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState adapter, int viewType) {
        // Inflating without a parent leaves the view without layout params, so full-width,
        // wrap-content params are set before the holder is built.
        View v = inflater.inflate(R.layout.game_list_item_layout, null);
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new GameSizedHolder(v, true);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ParallaxState adapter, int position) {
        super.onBindContentViewHolder(holder, adapter, position);
        GameInfo info = items.get(position);
        GameSizedHolder h = (GameSizedHolder) holder;
        h.bindGame(info);
        // Only the first content row shows the category heading. Every other row hides it
        // explicitly, so a recycled holder does not keep a heading it showed before.
        if (position == 0) {
            h.getCategoryLayout().setVisibility(View.VISIBLE);
            h.getCategoryText().setText("推荐游戏");
        } else {
            h.getCategoryLayout().setVisibility(View.GONE);
        }
        // Every row gets spacing 1 except the one whose position equals getItemCount() - 1. For
        // example, with getItemCount() of 5, positions 0 to 3 get 1 and position 4 gets 0.
        if (position < getItemCount() - 1) {
            h.setSpacing(1);
        } else {
            h.setSpacing(0);
        }
        h.setListener(detailListener);
        if (info.isH5()) {
            h.setButtonListener(downloadListener);
            h.getButton().setText(R.string.start_game);
        } else {
            // Installation is checked on every bind, so a row that is rebound after the package is
            // installed switches from the install button to the launch button.
            boolean installed = DeviceInfo.isPackageInstalled(activity, ((ApkGame) info).getApkName());
            if (installed) { //已安装
                h.setButtonListener(launchListener);
            } else {
                h.setButtonListener(openLinkListener);
            }
            h.getButton().setText(installed ? R.string.launch_game : R.string.install_game);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        ParallaxState.ParallaxViewHolder h = (ParallaxState.ParallaxViewHolder) holder;
        h.setBottomSpace(AppUtils.dpToPx(activity, 8.0F));
        h.setSpacing(0);
    }
}
