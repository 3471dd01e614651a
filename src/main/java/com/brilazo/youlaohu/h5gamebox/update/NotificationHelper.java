/*
 * Builds and posts the status-bar notifications for an app update download: a progress
 * notification while the file downloads, and a result notification when it ends. Every post uses
 * one notification id, the hash of a fixed path string, so each progress tick and the final result
 * replace the previous notification instead of stacking. A caller gets a builder from
 * createNotificationBuilder, keeps it, and passes it back to updateProgressNotification on each
 * tick. showResultNotification then posts a tap action that either installs the finished file or
 * asks the update service to download again.
 */
package com.brilazo.youlaohu.h5gamebox.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;

import java.io.File;

public class NotificationHelper {
    /**
     * Presets the progress title, the current time, the given small icon and the tap intent. The
     * notification is neither ongoing nor auto-cancelled, so the user can swipe it away but
     * tapping it does not dismiss it.
     */
    static NotificationCompat.Builder buildProgressBuilder(Context context,
                                                           int smallIcon, Bitmap largeIcon, PendingIntent pendingIntent) {
        NotificationCompat.Builder progressBuilder = new NotificationCompat.Builder(
                context).setContentTitle(
                context.getResources().getText(R.string.update_notification_progress_title))
                .setWhen(System.currentTimeMillis()).setSmallIcon(smallIcon)
                .setContentIntent(pendingIntent).setTicker(null)
                .setAutoCancel(false).setOngoing(false);
        // Below API 21 the launcher bitmap is decoded and set as the large icon.
        if (Build.VERSION.SDK_INT < 21) {
            progressBuilder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), R.mipmap.ic_launcher));
        }

        return progressBuilder;
    }

    /**
     * A result of 0 means success, and filePath is then the downloaded APK. Any other value is
     * treated as failure, and filePath then carries the download URL to retry; the service's
     * failure path passes -1 with the URL.
     */
    public static void showResultNotification(Context context, int result, String filePath) {
        String id = "app/more/version/";
        NotificationManager noManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Before API 21 the notification under the shared id is cancelled first, so the result is
        // posted as a new notification rather than updating the custom-view progress one in place.
        if (Build.VERSION.SDK_INT < 21) {
            noManager.cancel(id.hashCode());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        // A failed result (-1) is not removed when tapped; every other value, including 0, is
        // removed on tap.
        if (result == -1) {
            builder.setAutoCancel(false);
        } else {
            builder.setAutoCancel(true);
        }


        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        String activityName = context.getResources().getString(R.string.app_name);
        String description = "";
        PendingIntent contentIntent = null;
        if (result == 0) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            description = context.getResources().getString(R.string.update_notification_install_content);
            // From API 23 the file is exposed through a FileProvider whose authority is the
            // package name plus ".provider", which must match a provider declared in the manifest.
            // Older versions use a plain file URI.
            Uri uri = Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath)) : Uri.fromFile(new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI. NEW_TASK is needed because
            // the activity is started from a notification, outside any task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so a later
            // result notification replaces this intent's data and extras.
            contentIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // On failure, tapping sends the redownload action to the service with the URL in
            // "_url", and onStartCommand turns that into a fresh download.
            Intent localIntent = new Intent(context, UpdateVersionService.class);
            localIntent.setAction("com_brilazo_youlaohu_h5gamebox_redown_action");
            localIntent.putExtra("_url", filePath);
            description = context.getResources().getString(R.string.update_notification_down_faild_content);
            contentIntent = PendingIntent.getService(context, 0,
                    localIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        builder.setContentTitle(activityName);
        builder.setContentText(description);
        builder.setContentIntent(contentIntent);

        noManager.notify(id.hashCode(), builder.build());
    }

    /**
     * progress is a percent against a fixed maximum of 100. Each call re-posts under the shared
     * id, so repeated calls keep updating one notification. The custom layout is filled in on
     * every call but is attached only below API 11.
     */
    public static void updateProgressNotification(Context context, NotificationCompat.Builder builder, int progress) {
        String id = "app/more/version/";
        RemoteViews layout_custom = new RemoteViews(context.getPackageName(),
                R.layout.notify_remove);
        layout_custom.setImageViewResource(R.id.custom_progress_icon,
                R.mipmap.ic_launcher);
        layout_custom.setTextViewText(R.id.tv_custom_progress_title, context
                .getResources()
                .getText(R.string.update_notification_progress_title));

        if (Build.VERSION.SDK_INT >= 20) {
            BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
            // From API 20 the small icon on the passed builder is reset to the launcher icon on
            // every tick.
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        if (Build.VERSION.SDK_INT < 11) {
            // android 3.0以下的系统只使用RemoteView显示进度
            // android 3.0以上的系统只使用Notification.Builder显示

            layout_custom.setViewVisibility(R.id.tv_custom_progress_status,
                    View.GONE);
            layout_custom.setProgressBar(R.id.custom_progressbar, 100,
                    progress, false);
            layout_custom
                    .setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
            builder.setContent(layout_custom);

            Notification notification = builder.build();
            // The layout is also assigned directly to contentView on the built notification, so
            // the custom view is used whatever the builder produced.
            notification.contentView = layout_custom;
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id.hashCode(), notification);
        } else {
            // 分别为android 3.0以上和其他各个android版本添加信息

            if (Build.VERSION.SDK_INT < 21) {
                builder.setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(), R.mipmap.ic_launcher));
            }
            // The bar is determinate: for example, progress 42 draws 42 of 100.
            builder.setProgress(100, progress, false);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id.hashCode(), builder.build());
        }
    }


    /**
     * Returns false for a null context or when no Wi-Fi network info is reported. Otherwise it
     * reports whether Wi-Fi is available, which is weaker than connected.
     */
    public static boolean isWifiAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                return wifiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Tapping the resulting notification opens MainActivity. Below API 11 a plain auto-cancel
     * builder with default priority is built here; otherwise the work is delegated to
     * buildProgressBuilder.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context){
        Intent resultIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createDownloadBuilder(context);
            builder = new NotificationCompat.Builder(context);
            builder.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
                    .setAutoCancel(true).setSmallIcon(R.mipmap.ic_launcher);
        } else {
            Bitmap header = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.mipmap.ic_launcher);
            builder = NotificationHelper.buildProgressBuilder(context,
                    R.mipmap.ic_launcher, header, pendingIntent);
        }
        return builder;
    }

    /**
     * Tapping opens MainActivity with the extra target set to "down_manager". Request code 1 keeps
     * this PendingIntent distinct from the request-code-0 ones above, because request codes take
     * part in PendingIntent matching.
     */
    public static NotificationCompat.Builder createDownloadBuilder(Context context) {
        Intent trvIn = new Intent(context, MainActivity.class);
        trvIn.putExtra("target","down_manager");
        PendingIntent trvPeIn = PendingIntent.getActivity(context, 1, trvIn, 0);
        NotificationCompat.Builder trvBu;
        trvBu = new NotificationCompat.Builder(context);
        trvBu.setWhen(System.currentTimeMillis())
                .setContentIntent(trvPeIn)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false).setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher);
        return trvBu;
    }


}
