/*
 * Keeps process-wide static handles to the app's resources, assets and package info, captured from
 * a Context by init and dropped by release. init works only while resources is null, so repeated
 * calls do nothing until release clears it. release also recycles the shared blank drawable and
 * releases AdapterHost.
 */
package io.dcloud.common.adapter.layout;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import io.dcloud.common.adapter.util.AdapterHost;

public abstract class AppEnvironment {
	public static Resources resources;	
	static AssetManager assets = null;
	private static String packageName = null;
	/** @brief
	 * 控制是否启用Debug功能
	 * */
	public static boolean debugEnabled = false;
	public static boolean initialized = false;
	static Bundle extras = null;
    public static PackageInfo packageInfo; 
	
	public AppEnvironment(){}

	/**
	 * Returns an empty string instead of failing when called before init or after release.
	 */
	public static String getString(int id) {
		String value = "";
		if (resources != null) {
			value = resources.getString(id);
		}
		return value;
	}

	public static void release() {
		DrawableUtil.recycleBlankDrawable();
		AdapterHost.release();
		resources = null;
		assets = null;
		packageInfo = null;
	}
	public static void init(Context context) {
		// Resources doubles as the initialized flag, so it must be set before anything else here.
		if (resources == null) {
			resources = context.getResources();
			AdapterHost.context = context;
			assets = context.getAssets();
			final PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = context.getApplicationInfo();
			try {
				packageName = ai.packageName;
				// Flag 1 is PackageManager.GET_ACTIVITIES, so the returned info includes the
				// declared activities.
				packageInfo = pm.getPackageInfo(packageName, 1);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * 通过app的manifest的配置,返回是否全屏处理,也就是全屏后statusbar的颜色是否透明
	 */
	public static boolean hasImmersedStatusBar(Context ctx) {
		boolean result = false;
		try {
			// Below API 19 the answer is always false.
			if (Build.VERSION.SDK_INT >= 19) {
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
						PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					// 返回true表示statusbar的颜色为透明,false表示为白色,且字体是黑色
					result = appInfo.metaData.getBoolean("immersed.status.bar", false);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
