/*
 * Settings screen that wires each row of activity_setting to one shared click listener, which
 * dispatches on the view id to cache cleaning, chat-record clearing, update checks, help,
 * feedback, sharing, store rating, about and sign-out. Cache work runs on background AsyncTasks:
 * CleanCacheTask deletes files, then starts a CacheSizeTask that recounts the cache directory,
 * writes the formatted size into the text view and closes the progress dialog it was handed.
 * Update checks are also asynchronous: checkUpdate starts UpdateVersionService, and its reply
 * broadcast reaches FindNewVersionReceiver, which onCreate registers and onDestroy unregisters,
 * and which opens the update dialog. The dialog field is shared by the delete progress dialog and
 * the update dialog, so showing the update dialog closes whichever of them is open.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.update.UpdateInfo;
import com.brilazo.youlaohu.h5gamebox.update.UpdatePrefs;
import com.brilazo.youlaohu.h5gamebox.update.UpdateVersionService;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.h5gamebox.util.ProgressDialogs;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity {
	private final String TAG = "SettingActivity";
	private Context context;
	private LinearLayout cleanCacheView;
	private TextView cacheSizeText;
	private LinearLayout checkUpView;
	private TextView versionText;
	private LinearLayout helpView;
	private View feedbackView;
	private LinearLayout shareView;
	private LinearLayout zanView;
	private LinearLayout aboutView;
	private LinearLayout signOutView;
	/**
	 * Holds whichever of the delete progress dialog or the update dialog was created last;
	 * showUpdateDialog dismisses it before replacing it.
	 */
	Dialog dialog;
	Dialog kefuDialog;
	private View clearKefuCacheView;
	/**
	 * Launcher bitmap decoded in onResume for the recents-screen task description and recycled in
	 * onDestroy.
	 */
	Bitmap icon;
	private FindNewVersionReceiver findVersionReceiver;
	/**
	 * Set while the update dialog waits for a choice, and cleared when the user taps update.
	 */
	private UpdateInfo pendingUpdate;

	/**
	 * A null context is ignored rather than throwing.
	 */
	public static void start(Context context) {
		if (context != null)
			context.startActivity(new Intent(context, SettingActivity.class));
	}

	/**
	 * Sums the file sizes under a directory off the main thread and shows the total in
	 * cacheSizeText.
	 */
	class CacheSizeTask extends AsyncTask<File, Void, Long> {
		// Progress dialog to close once the size is shown; null when no clean is running.
		Dialog progressDialog;

		/**
		 * Recurses into subdirectories and adds each regular file's length. An empty or unlistable
		 * directory (listFiles returns null) counts as 0, so a read error lowers the total instead
		 * of failing the task.
		 */
		private long computeSize(File file) {
			long size = 0;
			File[] files = file.listFiles();
			if (files == null || files.length <= 0)
				return size;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					size += computeSize(files[i]);
				else
					size += files[i].length();
			}
			return size;
		}

		@Override
		protected Long doInBackground(File... params) {
			// Only the first argument is measured; every caller passes the cache directory alone.
			return computeSize(params[0]);
		}

		protected void showCacheSize(Long result) {
			super.onPostExecute(result);
			long cacheSize = result;

			StringBuilder cacheSizeStr = new StringBuilder();
			DecimalFormat df = new DecimalFormat("#.##");
			// Integer division picks the unit: 3145728 bytes gives 3 MB, 1536 bytes gives 1.5 KB
			// and 500 bytes stays 500 B. The KB branch can round up to the next unit's size, so
			// 1048575 bytes shows as 1024 KB.
			if (cacheSize / (1024 * 1024) > 0) {
				cacheSizeStr
						.append(df.format(cacheSize / 1024.0F / 1024.0F))
						.append(" MB");
			} else if (cacheSize / 1024 > 0) {
				cacheSizeStr.append(df.format(cacheSize / 1024.0F))
						.append(" KB");
			} else {
				cacheSizeStr.append(cacheSize).append(" B");
			}
			cacheSizeText.setText(cacheSizeStr);
			// The progress dialog is handed over by CleanCacheTask, so after a clean it closes
			// only once the new size is shown.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			showCacheSize(result);
		}

	}

	/**
	 * Deletes cache files off the main thread while a progress dialog is shown, then hands off to
	 * a recount of the directory.
	 */
	class CleanCacheTask extends AsyncTask<File, Void, Long> {
		private Dialog progressDialog;

		/**
		 * Only regular files are deleted; directories, including the one passed in, stay in place.
		 * The result of delete is not checked, so a file that cannot be removed stays and is
		 * counted again by the recount.
		 */
		private void deleteRecursively(File file) {
			File[] files = file.listFiles();
			if (files == null || files.length <= 0)
				return;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory())
					deleteRecursively(files[i]);
				else
					files[i].delete();
			}
		}

		@Override
		protected Long doInBackground(File... params) {
			deleteRecursively(params[0]);
			// No result is needed, because onCleanFinished ignores the value.
			return null;
		}

		protected void onCleanFinished(Long result) {
			super.onPostExecute(result);
			// get cache size
			File cacheDir = getCacheDir();
			// The recount reuses this task's progress dialog, and CacheSizeTask closes it after
			// writing the new size.
			CacheSizeTask cacheSize = new CacheSizeTask();
			cacheSize.progressDialog = progressDialog;
			if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
				// Before API 11 there is no executeOnExecutor. Each call here runs on the shared
				// thread pool, so it doesn't wait in the shared serial queue.
				if (Build.VERSION.SDK_INT >= 11) {
					cacheSize.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, cacheDir);
				} else {
					cacheSize.execute(cacheDir);
				}
			}

		}

		@Override
		protected void onPostExecute(Long result) {
			onCleanFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Handed to CacheSizeTask so it can dismiss it when the recount finishes.
			dialog = progressDialog = ProgressDialogs.createProgressDialog(SettingActivity.this, SettingActivity.this.getResources().getString(R.string.deleteing));
			// The dialog is also stored in the activity's dialog field, so an update dialog that
			// arrives during the delete closes it.
			dialog.show();
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every row; a view id with no case here does nothing.
			switch (v.getId()) {
				case R.id.view_clean_cache:
					CleanCacheTask cleanTask = new CleanCacheTask();
					File cacheDir = getCacheDir();
					// A missing cache directory skips the task entirely, so no progress dialog
					// appears.
					if (cacheDir != null && cacheDir.exists()
							&& cacheDir.isDirectory()) {
						if (Build.VERSION.SDK_INT >= 11) {
							cleanTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, cacheDir);
						} else {
							cleanTask.execute(cacheDir);
						}

					}
					break;
				case R.id.view_clean_kefu_cache:
					confirmClearKefuRecords();
					break;
				case R.id.view_check_up:
					checkUpdate();
					break;
				case R.id.view_help:
					String helpUrl = ApiUrls.helpQuestionUrl;
					WebViewActivity.start(SettingActivity.this, helpUrl, context.getResources().getString(R.string.common_problem));
					break;
				case R.id.view_feedback:
					FeedbackActivity.start(context);
					break;
				case R.id.view_share:
					share();
					break;
				case R.id.view_zan:
					// Opens the app's store page. If no app handles market: URIs, startActivity
					// throws, and the catch falls back to an https page offered through a chooser.
					Uri uri = Uri.parse("market://details?id=com.brilazo.youlaohu");
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						SettingActivity.this.startActivity(i);
					} catch (Exception ex) {
						Uri url = Uri.parse("https://market.android.com/details?id=com.brilazo.youlaohu");
						Intent i = new Intent(Intent.ACTION_VIEW, url);
						SettingActivity.this.startActivity(Intent.createChooser(i, "打开方式"));
					}
					break;
				case R.id.view_about:
					Intent aboutIntent = new Intent(context, AboutActivity.class);
					SettingActivity.this.startActivity(aboutIntent);
					break;
				case R.id.view_sign_out:
					// Sign-out asks for confirmation first: confirming logs out and closes this
					// screen, while cancelling only closes the dialog.
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
							context);
					builder.setTitle(R.string.login_out_determined)
							.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									AccountManager.logout(context);
									finish();
								}
							})
							.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					break;
			}
		}
	};

	private void initViews() {
		cleanCacheView = (LinearLayout) findViewById(R.id.view_clean_cache);
		cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

		checkUpView = (LinearLayout) findViewById(R.id.view_check_up);
		versionText = (TextView) findViewById(R.id.tv_version);

		helpView = (LinearLayout) findViewById(R.id.view_help);
		feedbackView = findViewById(R.id.view_feedback);
		shareView = (LinearLayout) findViewById(R.id.view_share);
		zanView = (LinearLayout) findViewById(R.id.view_zan);
		aboutView = (LinearLayout) findViewById(R.id.view_about);
		signOutView = (LinearLayout) findViewById(R.id.view_sign_out);
		this.clearKefuCacheView = findViewById(R.id.view_clean_kefu_cache);

		// On the google channel the in-app update row and its divider line_1 are hidden.
		if ("google".equals(AppUtils.getUmengChannel(context))) {
			checkUpView.setVisibility(View.GONE);
			findViewById(R.id.line_1).setVisibility(View.GONE);
		}

		cleanCacheView.setOnClickListener(clickListener);
		checkUpView.setOnClickListener(clickListener);
		helpView.setOnClickListener(clickListener);
		feedbackView.setOnClickListener(clickListener);
		shareView.setOnClickListener(clickListener);
		zanView.setOnClickListener(clickListener);
		aboutView.setOnClickListener(clickListener);
		signOutView.setOnClickListener(clickListener);
		clearKefuCacheView.setOnClickListener(clickListener);
		// Sign-out is offered only to a logged-in user.
		if (!AccountManager.isLoggedIn(context)) {
			signOutView.setVisibility(View.GONE);
		}
		// show app version
		String currentVersion = "1.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			currentVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(currentVersion);
		// show cache size
		File cacheDir = getCacheDir();
		CacheSizeTask cacheSize = new CacheSizeTask();
		if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
			if (Build.VERSION.SDK_INT >= 11) {
				cacheSize.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						cacheDir);
			} else {
				cacheSize.execute(cacheDir);
			}

		}
	}

	/**
	 * Offers the share text as plain text through a system chooser titled with this screen's
	 * title.
	 */
	private void share() {
		String title = getResources().getString(R.string.share_to_friend);
		String content = getResources().getString(R.string.share_extra_text, getString(R.string.publish_page));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * Asks before clearing the customer-service chat records through KFAPIs.
	 */
	void confirmClearKefuRecords() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SettingActivity.this);
		builder.setTitle("确定要清除客服聊天记录吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				kefuDialog.dismiss();
				KFAPIs.clearMessageRecords("YOUR_KEFU_WORKGROUP", context);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				kefuDialog.dismiss();
			}
		});
		// kefuDialog is assigned before it is shown, so both button handlers can dismiss it.
		kefuDialog = builder.create();
		kefuDialog.show();
	}

	/**
	 * The call returns at once; the answer comes back later as a broadcast to
	 * FindNewVersionReceiver.
	 */
	public void checkUpdate() {
		Intent intent = new Intent("com_brilazo_youlaohu_h5gamebox_check_app_version_action");
		intent.setClass(context, UpdateVersionService.class);
		// Type 0 marks this manual check; the service echoes it in its broadcast reply (type 1
		// is MainActivity's automatic check).
		intent.putExtra("_type", 0);
		startService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before setupToolbar and initViews, which both read context.
		context = this;
		setContentView(R.layout.activity_setting);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		setupToolbar();
		initViews();
		// Stays registered for the whole life of the activity.
		findVersionReceiver = new FindNewVersionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_brilazo_youlaohu_h5gamebox_find_new_version");
		// Only this app and the system may send to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(findVersionReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(findVersionReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);

			// Replaces, in one step, the whole display-option mask set by the four calls above.
			actionBar.setDisplayOptions(16);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customActionBarView = inflater.inflate(R.layout.actionbar_simple_view, null);
			actionBar.setCustomView(customActionBarView,
					new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			View backBtn = customActionBarView.findViewById(R.id.home_back);
			ImageView ivBack = (ImageView) customActionBarView.findViewById(R.id.iv_back);
			int size = AppUtils.dpToPx(context, 24.0F);
			int color = context.getResources().getColor(R.color.toolbar_title_color_light);
			// Tints the back icon to the toolbar title color at 24dp square.
			PictureDrawables.setPictureToView(context, ivBack, R.raw.ic_back_topbar_24px, 0xff000000,
					color, size, size);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingActivity.this.finish();
				}
			});
			TextView textView = (TextView) customActionBarView.findViewById(R.id.title);
			textView.setText(R.string.setting);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != icon && !icon.isRecycled()) {
			icon.recycle();
		}
		// Pairs with the registration in onCreate.
		if (findVersionReceiver != null) {
			unregisterReceiver(findVersionReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.b_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// From Lollipop on, the recents screen shows the app name, launcher icon and primary color
		// for this task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			icon = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);
			String label = getString(R.string.app_name);
			int colorPrimary = getResources().getColor(R.color.colorPrimary);
			ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(label, icon, colorPrimary);
			setTaskDescription(taskDesc);
		}
		com.umeng.a.b_2.b(this);
	}

	/**
	 * Handles the update-service broadcast. The dialog is shown and the check time saved only
	 * when type is 0 (this screen's manual check) and info is present.
	 */
	class FindNewVersionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals("com_brilazo_youlaohu_h5gamebox_find_new_version")) {
				int type = intent.getIntExtra("_type", -1);
				UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");

				// Both branches show the dialog and save the same time; forceUpdate only changes
				// the dialog's message and button behaviour inside showUpdateDialog.
				long checkTime = System.currentTimeMillis();
				if (type == 0 && info != null) {
					if (info.forceUpdate) {
						showUpdateDialog(info);
						UpdatePrefs.saveLastCheckTime(SettingActivity.this.context, checkTime);
					} else {
						showUpdateDialog(info);
						UpdatePrefs.saveLastCheckTime(SettingActivity.this.context, checkTime);
					}
				}
			}
		}
	}

	/**
	 * Builds the update prompt. For a forced update the back key and outside taps cannot cancel
	 * the dialog, and the cancel button kills the process.
	 */
	private void showUpdateDialog(final UpdateInfo info) {
		// Closes the delete progress dialog or an earlier update dialog, whichever the shared
		// field holds.
		if (dialog != null) {
			dialog.dismiss();
		}
		pendingUpdate = info;
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.version_update);
		builder.setMessage(info.forceUpdate ? R.string.force_update_msg : R.string.find_new_version);
		builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the update info to UpdateVersionService under the download action.
				Intent intent = new Intent("com_brilazo_youlaohu_h5gamebox_down_action");
				intent.setClass(context, UpdateVersionService.class);
				intent.putExtra("_info", info);
				startService(intent);
				dialog.dismiss();
				pendingUpdate = null;
			}
		});
		builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (info.forceUpdate) {
					Process.killProcess(Process.myPid());
				}
			}
		});
		dialog = builder.create();
		dialog.setCancelable(!info.forceUpdate);
		dialog.show();
	}
}
