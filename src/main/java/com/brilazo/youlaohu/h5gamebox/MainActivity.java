/*
 * Hosts the app's main screen: a bottom bar of five tabs whose fragments are swapped into one
 * container, with the action bar rebuilt for each tab. onCreate builds the views, registers a
 * broadcast receiver, and routes launch extras (a game to play, a notice page, an ad) to other
 * screens; onNewIntent repeats most of that routing for later intents. The receiver handles three
 * cases: a version-found broadcast shows an update dialog, a download-progress broadcast shows a
 * progress dialog, and a connectivity change starts a version check and a login check. A repeating
 * server poll, driven through messageHandler, decides whether the download tab is shown. The
 * destroyed flag and the handler cleanup in onDestroy stop queued work from touching a finished
 * activity.
 */
package com.brilazo.youlaohu.h5gamebox;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.utils.KFLog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.BaseActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GiftDetailActivity;
import com.brilazo.youlaohu.h5gamebox.activity.SettingActivity;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.activity.search.SearchActivity;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.request.RequestManager;
import com.brilazo.youlaohu.h5gamebox.fragment.GameListFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftPagerFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.IndexFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.RankFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.UserPageFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.UserPageFragment2;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.update.UpdatePrefs;
import com.brilazo.youlaohu.h5gamebox.update.UpdateVersionService;
import com.brilazo.youlaohu.h5gamebox.update.UpdateInfo;
import com.util.DeviceInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * Created lazily, together with progressBar, the first time updateProgress runs, and reused
	 * afterwards; progressBar is only usable after that first call.
	 */
	View progressView;

	ProgressBar progressBar;

	/**
	 * Each icon state list holds two renderings of the same picture: the selected one with the
	 * primary color as its second color, the unselected one with the default tab color. All five
	 * are built in initViews.
	 */
	private StateListDrawable h5GameIconState;

	private StateListDrawable rankIconState;

	private StateListDrawable gameDownIconState;

	private StateListDrawable mineIconState;

	private StateListDrawable giftIconState;

	private final String tag = MainActivity.class.getSimpleName();

	private FrameLayout container;
	private LinearLayout footMenu;
	private LinearLayout h5GameTab;
	private ImageView h5GameIcon;
	private TextView h5GameLabel;
	private LinearLayout rankTab;
	private ImageView rankIcon;
	private TextView rankLabel;
	private LinearLayout gameDownTab;
	private ImageView gameDownIcon;
	private TextView gameDownLabel;
	private LinearLayout giftTab;
	private ImageView giftIcon;
	private TextView giftLabel;
	private LinearLayout mineTab;
	private ImageView mineIcon;
	private TextView mineLabel;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MainReceiver appReceiver;// 广播接收器

	/**
	 * Created during field initialisation, so it uses the looper of the thread that builds the
	 * activity. Message 1 shows the download tab. Message 2 polls checkChannelDiff again after 30
	 * seconds, and message 3 polls again after 10 seconds. Message 1 schedules nothing, so the
	 * poll stops only once the tab is shown.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// onDestroy clears the queue, but an HTTP callback can still send a message after
			// that; this check drops it.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The same view that initViews stores in gameDownTab and hides at startup.
				View mapkGameTab = findViewById(R.id.tab_game_down);
				if (mapkGameTab.getVisibility() != View.VISIBLE) {
					mapkGameTab.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				// The reply said to keep the tab hidden, so ask again after 30 seconds.
				messageHandler.postDelayed(new Runnable() {
					public void run() {
						checkChannelDiff();
					}
				}, 30 * 1000);
				break;
			case 3: {
				// The request failed or the reply could not be read, so retry sooner, after 10
				// seconds.
				messageHandler.postDelayed(new Runnable() {
					public void run() {
						checkChannelDiff();
					}
				}, 10 * 1000);
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Lets onStart select the home tab only on the first start, so returning to the foreground
	 * does not reset the user's tab.
	 */
	private boolean started = false;

	/**
	 * Set in onDestroy and read by messageHandler before it handles any message.
	 */
	private boolean destroyed = false;

	/**
	 * The fragment now shown in container; onTabSelected detaches it when a different tab is
	 * picked.
	 */
	private Fragment currentFragment;



	/**
	 * updateDialog is replaced on each call to showUpdateDialog. progressDialog is built once by
	 * updateProgress and cannot be cancelled; the activity finishes when the download reports 100.
	 */
	AlertDialog updateDialog = null;
	AlertDialog progressDialog = null;

	/**
	 * The first call builds and shows the dialog with the bar at 0 and ignores its argument; later
	 * calls only move the bar. Example: the force-update button calls updateProgress(0) and the
	 * empty bar appears; a progress broadcast of 40 then fills the bar to 40 of 100.
	 */
	private void updateProgress(final int progress) {
		if (progressDialog == null) {
			progressView = View.inflate(mContext, R.layout.update_progress_dialog_layout, null);
			progressBar = (ProgressBar) progressView.findViewById(R.id.progress);
			progressBar.setMax(100);
			progressBar.setProgress(0);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(progressView);
			progressDialog = builder.create();
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	long lastBackPressTime = 0;

	@Override
	public void onBackPressed() {

		long currentTimeMillis = System.currentTimeMillis();
		// A press more than 3000 ms after the recorded one only shows the hint and records the new
		// time. A press within that window exits. Example: presses at 10,000 and 11,500 ms: the
		// first shows the toast, and the second, 1,500 ms later, calls super.
		if (currentTimeMillis - lastBackPressTime > 3000) {
			lastBackPressTime = currentTimeMillis;
			Toast.makeText(mContext, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The light status bar flag exists only from API 23; it makes the status bar icons dark.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.activity_main);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Draws the toolbar in a software layer; initViews does the same for the tab icons, which
		// show PictureDrawables.
		if (Build.VERSION.SDK_INT >= 11) {
			toolbar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Listens for four of the app's own action strings plus the system connectivity change.
		appReceiver = new MainReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com_brilazo_youlaohu_h5gamebox_find_new_version");
		filter.addAction("com_brilazo_youlaohu_h5gamebox_down_progress");
		filter.addAction("com_brilazo_youlaohustorelist_change");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com_brilazo_youlaohuaction_fav_share_state");

		// Only this app and the system may send to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(appReceiver, filter, RECEIVER_NOT_EXPORTED);// 注册监听函数
		} else {
			// Below API 33 the RECEIVER_NOT_EXPORTED flag is not available, so senders must
			// instead hold the permission named after the package.
			registerReceiver(appReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// Must run before the intent routing and before onStart, because onNewIntent and
		// selectHomeTab use the tab fields it sets. It also starts the channel poll.
		initViews();

		final Intent intent = getIntent();
		// For "play_game", the url extra holds semicolon-separated fields:
		// runtime;gameDir;url;entry. For "egret", all four are used, and an entry of "portrait"
		// launches in portrait. Example: "egret;g1;u1;portrait" launches u1 from g1 in portrait.
		// Any other runtime uses only the third field, so it still needs at least three fields.
		final String target = intent.getStringExtra("target");
		if ("play_game".equals(target)) {
			final String[] split = intent.getStringExtra("url").split(";");
			final String runtime = split[0];
			if ("egret".equals(runtime)) {
				final String url = split[2];
				final String gameDir = split[1];
				final String entry = split[3];
				GameLauncher.launch(this,true, gameDir, url, "portrait".equals(entry));
			} else {
				GameLauncher.launch(this, split[2]);
			}
		} else if ("gonggao".equals(target)) {
			// For "gonggao", the url extra is opened in WebViewActivity with an empty string as
			// the second argument.
			final String url = intent.getStringExtra("url");
			WebViewActivity.start(this, url, "");
		}

		// An ad extra is routed by ad_type. "0" opens it as a web page, "1" passes it to the game
		// detail screen, and "2" passes it to the gift detail screen. Any other type, or an empty
		// ad, is ignored.
		final String adUrl = getIntent().getStringExtra("ad");
		if (!TextUtils.isEmpty(adUrl)) {
			final String adType = getIntent().getStringExtra("ad_type");
			if ("0".equals(adType)) {
				WebViewActivity.start(this, adUrl, "");
			} else if ("1".equals(adType)) {
				/**
				 * 进入游戏详情
				 */
				GameDetailActivity.launch(this, adUrl);
			} else if ("2".equals(adType)) {

				/**
				 * 礼包
				 */
				GiftDetailActivity.startGift(this, adUrl);
			}
		}

		// On API 23+ this may ask for storage read access; the user's answer arrives in
		// onRequestPermissionsResult.
		checkStoragePermission();

		// For a logged-in user whose info has loaded false, registers the user with the KFAPIs
		// customer-service library: the uid with a fixed prefix as the ID, "nickname(uid)" as the
		// nickname tag, and the device info. Example: nickname "abc" with uid 42 gives the tag
		// "abc(42)".
		if (AccountManager.isLoggedIn(this)) {
			final UserInfo2 userInfo = AccountManager.getUserInfo(this);
			if (!userInfo.loaded) {
				KFAPIs.loginWithUserID("brilazo_" + userInfo.uid, this);
				KFAPIs.setTagNickname(userInfo.nickname + "(" + userInfo.uid + ")", this);
				KFAPIs.setTagOther(DeviceInfo.getDeviceInfo(this), this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (appReceiver != null) {
			unregisterReceiver(appReceiver);// 解除广播接收器
		}

		// Set before the queue is cleared, so any message sent later by a pending HTTP callback is
		// dropped.
		destroyed = true;
		messageHandler.removeCallbacksAndMessages(null);
		RequestManager.getInstance(mContext).shutdown();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls read this one.
		setIntent(intent);

		final String target = intent.getStringExtra("target");
		if (TextUtils.isEmpty(target)) {
			// With no target, target_position 0 (also the default when the extra is missing)
			// selects the home tab and 3 selects the gift tab. Other values leave the tab
			// unchanged. Ad extras are handled only in onCreate.
			final int targetPosition = intent.getIntExtra("target_position", 0);
			if (targetPosition == 0) {
				onTabSelected(h5GameTab);
			} else if (targetPosition == 3) {
				onTabSelected(giftTab);
			}
		} else if ("play_game".equals(target)) {
			final String[] split = intent.getStringExtra("url").split(";");
			final String runtime = split[0];
			if ("egret".equals(runtime)) {
				final String url = split[2];
				final String gameDir = split[1];
				final String entry = split[3];
				GameLauncher.launch(this,true, gameDir, url, "portrait".equals(entry));
			} else {
				GameLauncher.launch(this, split[2]);
			}
		} else if ("gonggao".equals(target)) {
			final String url = intent.getStringExtra("url");
			WebViewActivity.start(this, url, "");
		}
	}



	/**
	 * Holds the update last shown by showUpdateDialog; it is checked when the storage permission
	 * is refused.
	 */
	private UpdateInfo pendingUpdate;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_STORAGE_PERMISSION_FOR_DOWNLOAD_APK: {
				// An empty result means the request was cancelled. Either that or a refusal closes
				// the activity when the pending update is forced.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					if (pendingUpdate != null && pendingUpdate.forceUpdate) {
						finish();
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground; the flag limits this to the first one.
		if (!started) {
			started = true;
			selectHomeTab();
		}
	}

 class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();
			// Only _type 1 is handled. A forced update is shown every time and records the time.
			// An optional one is shown only when more than 86,400,000 ms (24 hours) have passed
			// since the recorded time. Example: with a record at T, an optional update at T+20h is
			// skipped and the record is unchanged; at T+25h it is shown and the record moves.
			if (action.equals("com_brilazo_youlaohu_h5gamebox_find_new_version")) {
				final int type = intent.getIntExtra("_type", -1);
				final UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
				final long lastCheckTime = UpdatePrefs.getLastCheckTime(mContext);
				final long currentTimeMillis = System.currentTimeMillis();

				if (type == 1) {
					if (info != null) {
						if (info.forceUpdate) {
							showUpdateDialog(info);
							UpdatePrefs.saveLastCheckTime(mContext, currentTimeMillis);
						} else {
							// 非强制更新时每天最多提示一次
							if (currentTimeMillis - lastCheckTime > 86400000L) {
								showUpdateDialog(info);
								UpdatePrefs.saveLastCheckTime(mContext, currentTimeMillis);
							}
						}
					}
				}
			} else if ("com_brilazo_youlaohu_h5gamebox_down_progress".equals(action)) {
				// Sent back by the download started from the update dialog. The first value
				// creates the dialog, later ones move the bar, and 100 closes the activity.
				final int progress = intent.getIntExtra("progress", 0);
				if (progress == 100) {
					finish();
				} else {
					updateProgress(progress);
				}

			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// Runs on each connectivity change while a network is available. It starts a
				// version check unless the channel is "google", and rechecks the login until
				// AccountManager reports that expiry was checked. Because this broadcast is
				// sticky, registering in onCreate delivers it once right away.
				if (isNetworkAvailable(mContext)) {
					final String umengChannel = AppUtils.getUmengChannel(mContext);
					if (!"google".equals(umengChannel)) {
						checkAppVersion();
					}

					if (!AccountManager.hasCheckedExpired(mContext)) {
						resetSession();
					}
				}
			}
		}

	};

	/**
	 * 展示升级对话框
	 */

	private void showUpdateDialog(final UpdateInfo info) {
		// Dismisses any earlier update dialog so only one is on screen.
		if (updateDialog != null) {
			updateDialog.dismiss();
		}

		// Kept so onRequestPermissionsResult can tell whether a refused permission must close the
		// activity.
		pendingUpdate = info;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.version_update);
		builder.setMessage(info.forceUpdate ? R.string.force_update_msg : R.string.find_new_version);
		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Starts the download in UpdateVersionService with the same info. Progress comes
				// back through the down_progress broadcast handled in MainReceiver.
				Intent intent = new Intent("com_brilazo_youlaohu_h5gamebox_down_action");
				intent.setClass(mContext, UpdateVersionService.class);
				intent.putExtra("_info", info);
				startService(intent);

				// An optional update closes the dialog. A forced one keeps it open and shows the
				// progress dialog at 0.
				if (!info.forceUpdate) {
					dialog.dismiss();
				} else {
					updateProgress(0);
				}

			}
		});
		// Only optional updates get a cancel button.
		if (!info.forceUpdate) {
			builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (info.forceUpdate) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
		}
		updateDialog = builder.create();
		// A forced update cannot be dismissed with back or an outside tap.
		updateDialog.setCancelable(!info.forceUpdate);
		updateDialog.show();
	}

	/**
	 * Marks only the given tab as selected, which switches its state-list icon. A view that is not
	 * one of the five clears them all.
	 */
	private void updateTabSelection(View view) {
		h5GameTab.setSelected(view == h5GameTab);
		rankTab.setSelected(view == rankTab);
		gameDownTab.setSelected(view == gameDownTab);
		giftTab.setSelected(view == giftTab);
		mineTab.setSelected(view == mineTab);
	}

	View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SearchActivity.launch(mContext);
		}
	};

	View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SettingActivity.start(mContext);
		}
	};

	/**
	 * Posts the channel id as "fromid". A JSON reply with "showapk" equal to 1 leads to message 1,
	 * which shows the download tab. A missing or null "showapk" keeps the current visibility.
	 * Examples: {"showapk":0} gives message 2, a retry after 30 s; {} with the tab hidden also
	 * gives 2. A failure, an empty body or unreadable JSON gives message 3, a retry after 10 s.
	 */
	private void checkChannelDiff() {
		String url = ApiUrls.baseUrl + "app/more/channeldiff/";
		RequestParams rp = new RequestParams();
		rp.put("fromid", AppUtils.getChannelIdOrDefault(this));

		HttpClient.post(this, url, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				messageHandler.sendEmptyMessage(3);
			}

			@Override
			public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null && responseBody.length > 0) {
					String json = new String(responseBody);
					try {
						final JSONObject jobj = new JSONObject(json);
						// Starts from the tab's current visibility so a reply without "showapk"
						// leaves it as it is.
						boolean showGameDownTab = findViewById(R.id.tab_game_down).getVisibility() == View.VISIBLE;
						if (!jobj.isNull("showapk")) {
							showGameDownTab = jobj.getInt("showapk") == 1;
						}
						messageHandler.sendEmptyMessage(showGameDownTab ? 1 : 2);
					} catch (JSONException e) {
						messageHandler.sendEmptyMessage(3);
					}

				} else {
					messageHandler.sendEmptyMessage(3);
				}
			}
		});
	}

	/**
	 * Matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_STORAGE_PERMISSION_FOR_DOWNLOAD_APK = 101;

	/**
	 * Returns true when access is already granted, or below API 23 where the permission is granted
	 * at install time. Returns false when a request has just been launched.
	 */
	private boolean checkStoragePermission() {
		boolean success = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION_FOR_DOWNLOAD_APK);
			} else {
				success = true;
			}
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * 检查更新app
	 */
	public void checkAppVersion() {
		// The service's answer comes back as the find_new_version broadcast; _type 1 is the only
		// type MainReceiver acts on.
		final Intent intent = new Intent("com_brilazo_youlaohu_h5gamebox_check_app_version_action");
		intent.setClass(mContext, UpdateVersionService.class);
		intent.putExtra("_type", 1);
		startService(intent);
	}

	/**
	 * Called on connectivity changes until AccountManager reports that the expiry check was done.
	 */
	void resetSession() {

		MyApplication.checkLogin();

	}

	private void selectHomeTab() {
		onTabSelected(h5GameTab);
	}

	/**
	 * Binds the five tabs, builds their two-state icons, gives all tabs one click listener, and
	 * hides the download tab until checkChannelDiff shows it. It then starts the poll.
	 */
	private void initViews() {
		container = (FrameLayout) findViewById(R.id.container);
		footMenu = (LinearLayout) findViewById(R.id.footmenu);
		h5GameTab = (LinearLayout) findViewById(R.id.tab_h5game);
		h5GameIcon = (ImageView) findViewById(R.id.tab_iv_h5game);
		h5GameLabel = (TextView) findViewById(R.id.tab_tv_h5game);
		rankTab = (LinearLayout) findViewById(R.id.tab_rank);
		rankIcon = (ImageView) findViewById(R.id.tab_iv_rank);
		rankLabel = (TextView) findViewById(R.id.tab_tv_rank);
		gameDownTab = (LinearLayout) findViewById(R.id.tab_game_down);
		gameDownIcon = (ImageView) findViewById(R.id.tab_iv_game_down);
		gameDownLabel = (TextView) findViewById(R.id.tab_tv_game_down);
		giftTab = (LinearLayout) findViewById(R.id.tab_gift_packet);
		giftIcon = (ImageView) findViewById(R.id.tab_iv_gift);
		giftLabel = (TextView) findViewById(R.id.tab_tv_gift);
		mineTab = (LinearLayout) findViewById(R.id.tab_mine);
		mineIcon = (ImageView) findViewById(R.id.tab_iv_mine);
		mineLabel = (TextView) findViewById(R.id.tab_tv_mine);

		final int selectedColor = getResources().getColor(R.color.colorPrimary);
		final int unselectedColor = getResources().getColor(R.color.index_tab_def_color);
		// Each icon is rendered at 24 dp, converted to pixels.
		final int iconSize = AppUtils.dpToPx(mContext, 24.0f);

		{
			// The raw picture is rendered twice with the same first color and a different second
			// color. The selected entry is added first, and the negated attribute matches any
			// non-selected state; StateListDrawable uses the first entry that matches.
			int waterColor = Color.BLACK;
			int groundColor = unselectedColor;
			PictureDrawable normalPd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_h5game_24px, waterColor, groundColor,
				iconSize, iconSize);
			groundColor = selectedColor;
			PictureDrawable activePd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_h5game_24px, waterColor, groundColor,
				iconSize, iconSize);

			h5GameIconState = new StateListDrawable();
			h5GameIconState.addState(new int[] {android.R.attr.state_selected}, activePd);
			h5GameIconState.addState(new int[] {-android.R.attr.state_selected}, normalPd);
		}

		{
			int waterColor = Color.BLACK;
			int groundColor = unselectedColor;
			PictureDrawable normalPd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_rank_24px, waterColor, groundColor,
					iconSize, iconSize);
			groundColor = selectedColor;
			PictureDrawable activePd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_rank_24px, waterColor, groundColor,
					iconSize, iconSize);

			rankIconState = new StateListDrawable();
			rankIconState.addState(new int[] {android.R.attr.state_selected}, activePd);
			rankIconState.addState(new int[] {-android.R.attr.state_selected}, normalPd);
		}

		{

			int waterColor = Color.BLACK;
			int groundColor = unselectedColor;
			PictureDrawable normalPd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_apk_24px, waterColor, groundColor,
					iconSize, iconSize);

			groundColor = selectedColor;
			PictureDrawable activePd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_apk_24px, waterColor, groundColor,
					iconSize, iconSize);

			gameDownIconState = new StateListDrawable();
			gameDownIconState.addState(new int[] {android.R.attr.state_selected}, activePd);
			gameDownIconState.addState(new int[] {-android.R.attr.state_selected}, normalPd);
		}

		{

			int waterColor = Color.BLACK;
			int groundColor = unselectedColor;
			PictureDrawable normalPd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_gift_24px, waterColor, groundColor,
					iconSize, iconSize);

			groundColor = selectedColor;
			PictureDrawable activePd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_gift_24px, waterColor, groundColor,
					iconSize, iconSize);

			giftIconState = new StateListDrawable();
			giftIconState.addState(new int[] {android.R.attr.state_selected}, activePd);
			giftIconState.addState(new int[] {-android.R.attr.state_selected}, normalPd);
		}

		{

			int waterColor = Color.BLACK;
			int groundColor = unselectedColor;
			PictureDrawable normalPd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_mine_24px, waterColor, groundColor,
					iconSize, iconSize);

			groundColor = selectedColor;
			PictureDrawable activePd = PictureDrawables.createPictureDrawable(mContext, R.raw.ic_index_mine_24px, waterColor, groundColor,
					iconSize, iconSize);

			mineIconState = new StateListDrawable();
			mineIconState.addState(new int[] {android.R.attr.state_selected}, activePd);
			mineIconState.addState(new int[] {-android.R.attr.state_selected}, normalPd);
		}

		// The icons hold PictureDrawables and are drawn in software layers, as is the toolbar.
		if (Build.VERSION.SDK_INT >= 11) {
			h5GameIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			rankIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			gameDownIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			giftIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mineIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		h5GameIcon.setImageDrawable(h5GameIconState);
		rankIcon.setImageDrawable(rankIconState);
		gameDownIcon.setImageDrawable(gameDownIconState);
		giftIcon.setImageDrawable(giftIconState);
		mineIcon.setImageDrawable(mineIconState);

		h5GameTab.setOnClickListener(tabClickListener);
		rankTab.setOnClickListener(tabClickListener);
		gameDownTab.setOnClickListener(tabClickListener);
		giftTab.setOnClickListener(tabClickListener);
		mineTab.setOnClickListener(tabClickListener);

		// Hidden until the server reply handled by messageHandler makes it visible.
		findViewById(R.id.tab_game_down).setVisibility(View.GONE);

		checkChannelDiff();
	}

	/**
	 * One listener for all tabs; onTabSelected uses the clicked view's ID to pick the fragment.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onTabSelected(view);
		}
	};

	/**
	 * Maps a tab's view ID, passed as the position, to a new fragment. Any other ID, including the
	 * mine tab's, gets UserPageFragment. FragmentPagerAdapter calls getItem only when no fragment
	 * is stored yet under the container and item ID, so each tab's fragment is created once and
	 * reattached afterwards.
	 */
	private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
				case R.id.tab_h5game: {
					fragment = new IndexFragment();
				}
				break;

				case R.id.tab_rank: {
					fragment = new RankFragment();
				}
				break;

				case R.id.tab_game_down: {
					fragment = GameListFragment.newInstance(ApiUrls.apkGameIndexUrl, null, null, true, true);
				}
				break;

				case R.id.tab_gift_packet: {

					fragment = new GiftPagerFragment();

				}
				break;

				default:
					fragment = new UserPageFragment();
					break;
			}

			return fragment;
		}
	};


	private void onTabSelected(View view) {
		updateTabSelection(view);
		// Returns the fragment stored for this tab ID if there is one, otherwise adds a new
		// fragment from getItem. Picking the current tab again returns the same fragment, so
		// nothing is detached.
		final Fragment fragment = (Fragment) pagerAdapter.instantiateItem(container, view.getId());
		if (currentFragment != null && currentFragment != fragment) {
			// FragmentPagerAdapter detaches rather than removes, so the old tab keeps its fragment
			// for the next visit.
			pagerAdapter.destroyItem(container, 0, currentFragment);
		}
		currentFragment = fragment;
		pagerAdapter.setPrimaryItem(container, 0, fragment);
		// Commits the attach and detach queued by the calls above, so it must run after them.
		pagerAdapter.finishUpdate(container);
		updateActionBar(fragment);
	}

	/**
	 * Rebuilds the custom action bar on every tab switch. The home fragment gets the logo bar with
	 * search; every other tab gets the simple bar without a back button. The top shadow is hidden
	 * for the user page fragments.
	 */
	private void updateActionBar(Fragment fragment) {
		final View topbarShadow = findViewById(R.id.topbar_shadow);
		final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayOptions(16);
		}

		if (UserPageFragment2.class.isInstance(fragment) || UserPageFragment.class.isInstance(fragment)) {
			topbarShadow.setVisibility(View.GONE);
		} else {
			topbarShadow.setVisibility(View.VISIBLE);
		}

		if (IndexFragment.class.isInstance(fragment)) {

			final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View actionBarView = li.inflate(R.layout.main_actionbar_layout, null);
			// Fills the whole action bar with the inflated view.
			actionBar.setCustomView(actionBarView, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			actionBarView.findViewById(R.id.action_search).setOnClickListener(searchClickListener);
			final int size = AppUtils.dpToPx(mContext, 24.0f);
			final int textColor = Color.parseColor("#212121");
			final ImageView searchIcon = (ImageView) actionBarView.findViewById(R.id.search_icon);
			PictureDrawables.setPictureToView(mContext, searchIcon, R.raw.ic_search_24px, Color.BLACK, textColor, size, size);

			final ImageView icon = (ImageView) actionBarView.findViewById(R.id.actionbar_icon);
			icon.setImageResource(R.mipmap.ic_logo);

		} else {

			final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View actionBarView = li.inflate(R.layout.actionbar_simple_view, null);
			actionBar.setCustomView(actionBarView, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The tabs are root screens, so the back button is hidden.
			actionBarView.findViewById(R.id.home_back).setVisibility(View.GONE);

			{
				final View actionView = actionBarView.findViewById(R.id.view_action);
				actionView.setVisibility(View.VISIBLE);
				final ImageView actionIcon = (ImageView) actionBarView.findViewById(R.id.iv_action_icon);
				actionIcon.setVisibility(View.VISIBLE);

				final TextView titleView = (TextView) actionBarView.findViewById(R.id.title);
				titleView.setPadding(AppUtils.dpToPx(mContext, 12.0f), 0, 0, 0);
				final int size = AppUtils.dpToPx(mContext, 24.0f);
				final int textColor = Color.parseColor("#212121");

				// The mine tab shows a settings action and hides the title. The other tabs show
				// the title and use the action to open search.
				if (UserPageFragment.class.isInstance(fragment)) {
					actionView.setVisibility(View.VISIBLE);
					actionView.setOnClickListener(settingClickListener);
					titleView.setVisibility(View.INVISIBLE);
					PictureDrawables.setPictureToView(mContext, actionIcon, R.raw.ic_settings_24px, Color.BLACK, textColor, size, size);
				} else {
					titleView.setVisibility(View.VISIBLE);
					actionView.setOnClickListener(searchClickListener);
				}

				// Sets each tab's title. Game list and rank show a search icon; the gift tab hides
				// the action.
				if (GameListFragment.class.isInstance(fragment)) {
					titleView.setText(R.string.main_tab_game_down);
					actionView.setVisibility(View.VISIBLE);
					PictureDrawables.setPictureToView(mContext, actionIcon, R.raw.ic_search_24px, Color.BLACK, textColor, size, size);
				} else if (GiftPagerFragment.class.isInstance(fragment)) {
					titleView.setText(R.string.main_tab_gift);
					actionView.setVisibility(View.GONE);
				} else if (RankFragment.class.isInstance(fragment)) {
					titleView.setText(R.string.main_tab_rank);
					actionView.setVisibility(View.VISIBLE);
					PictureDrawables.setPictureToView(mContext, actionIcon, R.raw.ic_search_24px, Color.BLACK, textColor, size, size);
				}

			}
		}
	}

	/**
	 * Handles two actions of the customer-service library: message received, and workgroup online
	 * status. For the second, it logs the sender and the status.
	 */
	private BroadcastReceiver kefuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();//获得动作
			if (action.equals("com.appkefu.lib.action.XMPP.MESSAGE_RECEIVED")) {

			} else if (action.equals("com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {

				String workgroupJID = intent.getStringExtra("from");
				String onlineStatus = intent.getStringExtra("onlinestatus");

				KFLog.d("客服工作组:" + workgroupJID + " 在线状态:" + onlineStatus);
				if (workgroupJID.equalsIgnoreCase("wgdemo")) {

				}
			}

		}

	};

}
