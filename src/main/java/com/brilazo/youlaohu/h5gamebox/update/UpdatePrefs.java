/*
 * Persists the time of the last update reminder, and hands a downloaded APK to the system
 * installer.
 */
package com.brilazo.youlaohu.h5gamebox.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UpdatePrefs {

    /**
     * Returns 0 when nothing has been saved yet.
     */
    public static long getLastCheckTime(Context context){
        return context.getSharedPreferences("liantu_youlaohu", 0)
                .getLong("last_update_remind_time", 0);
    }

    /**
     * commit() writes synchronously, so the calling thread blocks until the value is stored.
     */
    public static void saveLastCheckTime(Context context, long date){
        context.getSharedPreferences("liantu_youlaohu", 0).edit().putLong("last_update_remind_time", date).commit();
    }

    /**
     * Tries the platform package installer activity by explicit class name first, then the generic
     * ACTION_VIEW intent, both with request code 100. Casting context to Activity throws for any
     * other context, and that exception is caught. If both attempts throw, the method falls back
     * to startActivity, and the NEW_TASK flag allows that call from a non-Activity context.
     */
    public static void installApk(final Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri intentUri = Uri.fromFile(new File(filePath));

        // From API 23 the URI comes from the same FileProvider authority used by the notification
        // helper.
        if (Build.VERSION.SDK_INT >= 23) {
            intentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
            intent.setDataAndType(intentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(intentUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent portIntent = new Intent();
        portIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        portIntent.setDataAndType(intentUri, "application/vnd.android.package-archive");
        portIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            ((Activity) context).startActivityForResult(portIntent, 100);
        }catch (Exception e)
        {
            try {
                ((Activity) context).startActivityForResult(intent, 100);
            }catch (Exception e1)
            {
                context.startActivity(intent);
            }
        }

    }

}
