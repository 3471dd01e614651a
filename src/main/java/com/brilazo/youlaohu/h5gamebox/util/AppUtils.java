/*
 * Static helpers with no shared state. Each method stands alone, except getChannelIdOrDefault,
 * which wraps getUmengChannelId and fills in a default channel. Values read from manifest
 * meta-data or SharedPreferences come back as strings or flags. The tab openers start MainActivity
 * with a target_position extra.
 */
package com.brilazo.youlaohu.h5gamebox.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;

public class AppUtils {
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density, and the cast truncates: 48dp at
        // density 3.0 gives 144px, while 10.5dp at 1.5 gives 15.75, returned as 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the dialog without showing it; the caller shows and dismisses it.
     * ProgressDialogs.createProgressDialog builds the same dialog.
     */
    public static AlertDialog createProgressDialog(Context context, String message) {
        View progress = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView txt = (TextView) progress.findViewById(R.id.progress_txt);
        txt.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(progress);
        return builder.create();
    }
    //去掉标题中的括号, 并高亮原括号内的文字; 解析失败时返回null
    public static CharSequence highlightParentheses(String title, int color) {
        SpannableStringBuilder result = null;
        if(TextUtils.isEmpty(title)) {
            // An empty or null title yields an empty string, not null.
            return "";
        }
        try {
            // Only the first ( and the last ) count; any inner parentheses stay in the text.
            int indexOfLeftP = title.indexOf("(");
            int indexOfRightP = title.lastIndexOf(")");
            String firstPart = "";
            if (indexOfLeftP > 0) {
                firstPart = title.substring(0, indexOfLeftP);
            }
            // Example: "Hero(Legend)X" has ( at 4 and ) at 11, giving "Hero", "Legend" and "X",
            // joined as "HeroLegendX".
            String gameName = title.substring(title.indexOf("(") + 1, title.lastIndexOf(")"));
            String lastPart = "";
            String rawTitle;
            if (indexOfRightP < title.length()) {
                lastPart = title.substring(indexOfRightP + 1);
            }
            rawTitle = firstPart + gameName + lastPart;
            result = new SpannableStringBuilder(rawTitle);
            // Once the ( is removed, the inner text starts at indexOfLeftP and has length
            // indexOfRightP - indexOfLeftP - 1, so it ends at indexOfRightP - 1. In the example
            // the span covers 4 to 10, exactly Legend.
            result.setSpan(new ForegroundColorSpan(color), indexOfLeftP, indexOfRightP - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    //返回是否为首次启动, 并记录为已启动
    public static boolean consumeFirstLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com_brilazo_youlaohu", Context.MODE_PRIVATE);
        boolean firstLaunch = sharedPreferences.getBoolean("is_first", true);
        // commit writes synchronously, so a second call, even one made right after, returns false.
        sharedPreferences.edit().putBoolean("is_first", false).commit();
        return firstLaunch;
    }

    public static String getUmengChannelId(Context context) {
        String ret = null;
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        Object channelId = appInfo.metaData.get("UMENG_CHANNEL_ID");
                        // Only an Integer value is accepted; a String value for this key leaves
                        // ret null.
                        if (channelId instanceof Integer) {
                            ret = "" + channelId;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package returns the default channel directly; a null context or an absent
            // key returns null.
            return "11060";
        }
        return ret;
    }

    //返回默认渠道号：11060
    public static String getChannelIdOrDefault(Context context) {
        String channel = getUmengChannelId(context);
        // Covers both the null from a missing key and an empty string.
        if (TextUtils.isEmpty(channel)) {
            channel = "11060";
        }
        return channel;
    }

    public static String getUmengChannel(Context context) {
        String ret = null;
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        // getString returns null when the key is absent or its value is not a
                        // String.
                        ret = appInfo.metaData.getString("UMENG_CHANNEL");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return ret;
        }
        return ret;
    }

    public static void openHomeTab(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP finishes any
            // activities above an existing MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // target_position selects the tab: 0 here, and 3 in openMainTab3.
            intent.putExtra("target_position", 0);
            context.startActivity(intent);
        }
    }

    public static void openMainTab3(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("target_position", 3);
            context.startActivity(intent);
        }
    }
}
