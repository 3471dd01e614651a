/*
 * Binds GameInfo rows, each either an H5 game or an ApkGame, and gives each row and its button one
 * of four shared click listeners. An APK row's button launches the package when it counts as
 * installed, and otherwise opens the item's URL in an ACTION_VIEW intent. markInstalling and
 * markUninstalling set an APK item's auto-install flag. When that item's row is attached, it is
 * rebound at once. Otherwise the package name is queued in installingPackages or cancelledPackages
 * and applied the next time the item is bound.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;

import com.util.DeviceInfo;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.model.ApkGame;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.list.holder.GameSizedHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends PagedListAdapter<GameInfo> {
	private final String logTag = "GameListAdapter";
    /**
     * When true, the first row gets an 8dp top space and every row an 8dp bottom space with
     * spacing 0.
     */
    private boolean showTopMargin = false;

	/**
	 * Shared row listener, attached only to non-ApkGame items: an item whose isAccelerated() is
	 * true starts straight through GameLauncher, any other opens GameDetailActivity by id.
	 */
	OnItemClickListener detailListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			int newPosition = getContentPosition(position);
			GameInfo info = items.get(newPosition);
			if (info.isAccelerated()) {
				GameLauncher.launch(activity, info);
			} else {
				GameDetailActivity.launch(activity, info.getId());
			}
		}
	};

	
	/**
	 * Button listener for H5 items: always starts the game through GameLauncher.
	 */
	OnItemClickListener startListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			int newPosition = getContentPosition(position);
			GameInfo info = items.get(newPosition);
			GameLauncher.launch(activity, info);
        }
	};

	
	/**
	 * Button listener for APK items that are not installed: the item's URL is handed to whichever
	 * activity resolves an ACTION_VIEW intent for it.
	 */
	OnItemClickListener installListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			int newPosition = getContentPosition(position);
			GameInfo info = items.get(newPosition);
			String url = info.getUrl();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);			
		}
	};


	/**
	 * Button listener for installed APK items. getLaunchIntentForPackage returns null when the
	 * package has no launchable activity, and the click then does nothing.
	 */
	OnItemClickListener launchListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			int newPosition = getContentPosition(position);
			ApkGame info = (ApkGame) items.get(newPosition);

			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(info.getApkName());
			if (intent != null) {
				activity.startActivity(intent);
			}
		}
	};

    // packages whose state changed while their item was not on screen
    private List<String> installingPackages = null;  
    /**
     * Both lists hold package names. Each mark method adds to one list and removes from the other,
     * and it checks contains first, so a name appears at most once and in at most one list.
     */
    private List<String> cancelledPackages = null;  
    
	public GameListAdapter(Activity activity, RecyclerView recycleView,
			View loadingView, View emptyView, boolean showTopMargin) {
		super(activity, recycleView, loadingView, emptyView);
        this.showTopMargin = showTopMargin;
        installingPackages = new ArrayList<String>();
        cancelledPackages = new ArrayList<String>();
	}
    
	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent,
	ParallaxState parallaxState, int viewType) {

        // Null root on inflate, so the params are built here.
        View view = inflater.inflate(R.layout.game_list_item_layout , null);
        if (view.getLayoutParams() == null) {
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are only applied when the inflated root is of type CardView.
            if (CardView.class.isInstance(view)) {
				// The left margin comes from cardview_margin_left and the right from
				// cardview_margin_right; top and bottom stay 0.
				int horizontalSpacing = activity.getResources().
					getDimensionPixelOffset(R.dimen.cardview_margin_left);
                int verticalSpacing = activity.getResources().
					getDimensionPixelOffset(R.dimen.cardview_margin_right);                
                params.setMargins(horizontalSpacing, 0, verticalSpacing, 0);
            }
			view.setLayoutParams(params);
		}
		return new GameSizedHolder(view, true);
	}
    
    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxState parallaxState, int position) {
        // After the superclass bind, position indexes items directly.
        super.onBindContentViewHolder(viewHolder, parallaxState, position);
    	GameInfo item = this.items.get(position);
    	GameSizedHolder holder = (GameSizedHolder)viewHolder;
        // Example: with showTopMargin true, position 0 gets dpToPx(activity, 8) as top space and
        // later positions get 0; with it false every row gets 0.
        if (this.showTopMargin && position == 0) {
            holder.setTopSpace(AppUtils.dpToPx(
                activity,
                8.0F));
        } else {
            holder.setTopSpace(0);
        }

        // Queued states are consumed here and removed, so each applies once: a name in
        // cancelledPackages clears auto-install, a name in installingPackages sets it. Because
        // installing is checked second, it would win if both held the name.
        if (!item.isH5()) {
            ApkGame apkItem = (ApkGame)item;
            if (cancelledPackages.contains(apkItem.getApkName())) {
                cancelledPackages.remove(apkItem.getApkName());
                apkItem.setAutoInstall(false);
            }

            if (installingPackages.contains(apkItem.getApkName())) {
                installingPackages.remove(apkItem.getApkName());
                apkItem.setAutoInstall(true);
            }            
        }
        holder.bindGame(item);
		// ApkGame rows get no row listener, so only their button responds; other items use
		// detailListener.
		if (ApkGame.class.isInstance(item)) {
			holder.setListener((OnItemClickListener)null);
		} else {
	        holder.setListener(detailListener);
		}
        
		if (item.isH5()) {
	        holder.setButtonListener(startListener);
			holder.getButton().setText(R.string.start_game);
		} else {
            // An item flagged auto-install counts as installed without the
            // DeviceInfo.isPackageInstalled check; apkName stays empty in that case.
            boolean isInstalled = false;
            String apkName = "";
            if (((ApkGame) item).isAutoInstall()) {
                isInstalled = true;
            } else {
                apkName = ((ApkGame) item).getApkName();
                isInstalled = DeviceInfo.isPackageInstalled(activity, apkName);
            }
			// Example: auto-install true gives launchListener and launch_game text; auto-install
			// false with the package absent gives installListener and install_game text.
			if (isInstalled) {
		        holder.setButtonListener(launchListener);
			} else {
		        holder.setButtonListener(installListener);
			}
			holder.getButton().setText(isInstalled ? R.string.launch_game : R.string.install_game);
		}

        // Without showTopMargin, bottom space and spacing are not touched here.
        if (this.showTopMargin) {
            holder.setBottomSpace(AppUtils.dpToPx(
                activity,
                8.0F));
            holder.setSpacing(0);
        }
    }

    /**
     * Walks only the children currently attached to recyclerView, maps each adapter position
     * through getContentPosition, and stops at the first APK item whose package name equals
     * packageName. It returns at once on a null or empty list, in which case nothing is queued
     * either.
     */
    public void markInstalling(String packageName) {
        if (items == null || items.size() <= 0) {
            return;
        }
        int count = recyclerView.getChildCount();
        boolean isFound = false;
        for (int i = 0; i < count; i++) {
            View item = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(item);
            // getChildAdapterPosition returns -1 (NO_POSITION) for a view no longer backed by the
            // adapter.
            if (position < 0) {
                continue;
            }
            int dataPosition = getContentPosition(position);
            if (dataPosition < 0 || dataPosition >= items.size()) {
                continue;
            }
            GameInfo gameInfo = items.get(dataPosition);
            // Visible H5 items are skipped; only APK rows can match the package.
            if (gameInfo.isH5()) {
                continue;
            } else {
                ApkGame apkInfo = (ApkGame)gameInfo;
                if (packageName.equals(apkInfo.getApkName())) {
                    apkInfo.setAutoInstall(true);
                    // notifyItemChanged takes the adapter position, not the data position, so this
                    // row is rebound and its button switches to launch.
                    notifyItemChanged(position);
                    isFound = true;
                    break;
                }
            } 
        }

        // not visible right now: apply the state when the item is bound
        if (!isFound) {
            if (!installingPackages.contains(packageName)) {
                installingPackages.add(packageName);
            }
            if (cancelledPackages.contains(packageName)) {
                cancelledPackages.remove(packageName);
            }            
        }
    }

    /**
     * Mirror of markInstalling. A visible matching APK row gets auto-install cleared and is
     * rebound, which sends its button back through the DeviceInfo installed check. Otherwise the
     * name moves from installingPackages to cancelledPackages.
     */
    public void markUninstalling(String packageName) {
        if (items == null || items.size() <= 0) {
            return;
        }
        int count = recyclerView.getChildCount();
        boolean isFound = false;
        for (int i = 0; i < count; i++) {
            View item = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(item);
            if (position < 0) {
                continue;
            }
            int dataPosition = getContentPosition(position);
            if (dataPosition < 0 || dataPosition >= items.size()) {
                continue;
            }
            GameInfo gameInfo = items.get(dataPosition);
            if (gameInfo.isH5()) {
                continue;
            } else {
                ApkGame apkInfo = (ApkGame)gameInfo;
                if (packageName.equals(apkInfo.getApkName())) {
                    apkInfo.setAutoInstall(false);
                    notifyItemChanged(position);
                    isFound = true;
                    break;
                }
            } 
        }

        // not visible right now: apply the state when the item is bound
        if (!isFound) {
            if (installingPackages.contains(packageName)) {
                installingPackages.remove(packageName);
            }
            if (!cancelledPackages.contains(packageName)) {
                cancelledPackages.add(packageName);
            }            
        }
        
    }
}
