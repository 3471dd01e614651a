/*
 * Checks the server for a newer app version and downloads the APK in a started service.
 * onStartCommand dispatches three actions: a check runs on an AsyncTask, while a download or
 * redownload runs on a new thread. Worker threads post Messages to the handler, which is bound to
 * the main looper because the service is built on the main thread. The handler broadcasts
 * progress, updates notifications through NotificationHelper, and starts installation. Each check
 * broadcasts "find_new_version" with "_type", and adds "_info" only when the server version is
 * newer.
 */
package com.brilazo.youlaohu.h5gamebox.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionService extends Service {

    public static String TAG = "UpdateVersionService";

    /**
     * Message codes for the handler; only their distinctness matters.
     */
    private final int progressMsg = 0x111;
    private final int successMsg = 0x112;
    private final int failedMsg = 0x113;
    private final int latestMsg = 0x114;
    /**
     * Used as both the connect and read timeout, in milliseconds, so five seconds each.
     */
    private static int connectTimeout = 5000;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The builder is created on the first tick and kept, so later ticks update the
                // same notification. The broadcast lets in-app UI show the same percent.
                case progressMsg:
                    int progress = msg.arg1;
                    if (notificationBuilder == null) {
                        notificationBuilder = NotificationHelper.createNotificationBuilder(context);
                    }

                    Intent intent = new Intent("com_brilazo_youlaohu_h5gamebox_down_progress");
                    intent.putExtra("progress", progress);
                    sendBroadcast(intent);

                    NotificationHelper.updateProgressNotification(context, notificationBuilder, progress);
                    break;
                // Broadcasts 100 and posts the install notification. Installation starts only when
                // the path is non-empty and the file exists. The service's base context is not an
                // Activity, so installApk reaches its final startActivity call.
                case successMsg:
                    String successFile = (String) msg.obj;
                    Intent intent2 = new Intent("com_brilazo_youlaohu_h5gamebox_down_progress");
                    intent2.putExtra("progress", 100);
                    sendBroadcast(intent2);
                    NotificationHelper.showResultNotification(context, 0, successFile);

                    if (!TextUtils.isEmpty(successFile)) {
                        File file = new File(successFile);
                        if (file.exists()) {
                            UpdatePrefs.installApk(context, successFile);
                        }

                    }
                    break;
                // msg.obj is the download URL, passed on so tapping the notification can start a
                // redownload.
                case failedMsg:
                    String url = (String) msg.obj;
                    NotificationHelper.showResultNotification(context, -1, url);
                    break;
                case latestMsg:
                    Toast.makeText(context, R.string.newest_version, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * Null until the first progress message; it is then reused for the rest of the service's life.
     */
    NotificationCompat.Builder notificationBuilder;
    private String dataDir;
    /**
     * Set for the duration of a download thread. The down action is ignored while it is true, but
     * the redownload action does not check it.
     */
    private boolean downloading = false;
    /**
     * APKs are written under "update/" inside this external-storage directory.
     */
    String downloadDir = Environment.getExternalStorageDirectory() + "/liantu/youlaohu/";

    private Context context;

    public UpdateVersionService() {
        dataDir = Environment.getDataDirectory().getAbsolutePath() + "/data/";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler and helper calls all use this context, which stays null until onCreate runs.
        context = getBaseContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null or unknown actions are ignored. START_NOT_STICKY tells the system not to restart
        // the service after killing it.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals("com_brilazo_youlaohu_h5gamebox_check_app_version_action")) {
                // "_type" defaults to 1 when absent; type 1 suppresses the "already latest" toast.
                int cookie = intent.getIntExtra("_type", 1);
                CheckVersionTask checkVersionTask = new CheckVersionTask(true, cookie);
                // From API 11, plain execute() runs AsyncTasks one after another. The thread pool
                // lets this check run alongside other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    checkVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    checkVersionTask.execute();
                }
            } else if (action.equals("com_brilazo_youlaohu_h5gamebox_down_action")) {
                UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
                if (info != null && !downloading) {
                    startDownload(info);
                }
            } else if (action.equals("com_brilazo_youlaohu_h5gamebox_redown_action")) {
                // The retry UpdateInfo carries only the URL, which is the only field startDownload
                // reads.
                String down_url = intent.getStringExtra("_url");
                if (!TextUtils.isEmpty(down_url)) {
                    UpdateInfo retryInfo = new UpdateInfo();
                    retryInfo.url = down_url;
                    startDownload(retryInfo);
                }
            }
        }
        return Service.START_NOT_STICKY;
    }

    private void clearUpdateState() {
    }

    /**
     * Splits both strings on dots and compares them segment by segment, padding the shorter one
     * with "0". Numeric segments compare as numbers, and other segments compare as strings. For
     * example, "1.10" vs "1.9" gives 10 > 9, which is positive, and "2.0" vs "2" gives 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void sendFailure(String url) {
        Message msg = new Message();
        msg.what = failedMsg;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    /**
     * Returns null for an empty URL, a failed connection, a read error or invalid JSON. Otherwise
     * it reads the whole body as GB2312 text, line by line, and parses it as one JSON object.
     */
    public UpdateInfo fetchUpdateInfo(String urlPath) {
        UpdateInfo info = null;
        if (!TextUtils.isEmpty(urlPath)) {
            InputStream inputStream = openUrlStream(urlPath);
            if (inputStream != null) {
                try {
                    String line = "";
                    String enc = "gb2312";
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, enc), 8);
                    StringBuilder jsonBuffer = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        jsonBuffer.append(line + "\n");
                    }
                    inputStream.close();
                    JSONObject json = new JSONObject(jsonBuffer.toString());
                    info = UpdateInfo.fromJson(json);
                } catch (JSONException e) {
                } catch (UnsupportedEncodingException e) {
                } catch (IOException e) {
                } finally {
                    // Closes the stream in finally, so it is also closed when reading or parsing
                    // throws.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return info;
    }

    /**
     * Runs on the AsyncTask's worker thread. Without Wi-Fi it returns at once and sends no
     * broadcast at all. Otherwise it always broadcasts, and only the newer-version case attaches
     * "_info".
     */
    public void checkVersion(int type) {
        if (!NotificationHelper.isWifiAvailable(context)) {
            return;
        }
        UpdateInfo info = fetchUpdateInfo(ApiUrls.baseUrlWithSlash + "app/more/version/");
        if (info != null) {
            // Used as the installed version if the package lookup fails.
            String currentVersion = "1.0";
            try {
                currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // For example, server "1.2.1" vs installed "1.2" compares the third segment as 1 vs 0,
            // which is positive, so the update info is attached.
            if (compareVersions(info.version, currentVersion) > 0) {
                Intent resultIntent = new Intent("com_brilazo_youlaohu_h5gamebox_find_new_version");
                resultIntent.putExtra("_type", type);
                resultIntent.putExtra("_info", info);
                context.sendBroadcast(resultIntent);
            } else {
                Intent resultIntent = new Intent("com_brilazo_youlaohu_h5gamebox_find_new_version");
                resultIntent.putExtra("_type", type);
                context.sendBroadcast(resultIntent);
                // The toast goes through the handler because Toast must be shown from the main
                // thread.
                if (type != 1) {
                    handler.sendEmptyMessage(latestMsg);
                }
                clearUpdateState();
            }

        } else {
            Intent resultIntent = new Intent("com_brilazo_youlaohu_h5gamebox_find_new_version");
            resultIntent.putExtra("_type", type);
            context.sendBroadcast(resultIntent);
        }
    }

    /**
     * A value below 100 becomes a progress message carrying the percent. A value of 100 or more
     * becomes a success message carrying the file path.
     */
    public void sendProgress(int progress, String file) {
        Message msg = new Message();
        if (progress < 100) {
            msg.arg1 = progress;
            msg.what = progressMsg;
        } else {
            msg.what = successMsg;
            msg.obj = file;
        }
        handler.sendMessage(msg);
    }

    /**
     * The file name comes from the URL's hashCode, so the same URL always maps to the same file,
     * for example update/<hash>.apk. Any existing copy is deleted first.
     */
    public void startDownload(final UpdateInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloading = true;
                String dest = downloadDir + "update/" + info.url.hashCode() + ".apk";
                File destFile = new File(dest);
                destFile.getParentFile().mkdirs();
                if (destFile.exists())
                    destFile.delete();
                downloadFile(info.url, dest, true, true);
                downloading = false;
            }
        }).start();
    }

    /**
     * Synchronized on the service, so downloads run one at a time. The body goes to dest plus
     * "_temp" and is renamed to dest only when the length is unknown or matches. Progress and
     * failure messages are sent only when report and testSize are both true. Returns true only if
     * the rename succeeded.
     */
    public synchronized boolean downloadFile(String strPath, String dest,
                                             boolean testSize, boolean report) {
        boolean complete = false;
        String destTemp = dest + "_temp";
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(strPath);
            final int bufferSize = 10240;
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(connectTimeout);
            // getContentLength returns -1 when the server sends no length. In that case no
            // progress ticks are sent and the size check is skipped.
            long length = conn.getContentLength();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                File file = new File(destTemp);
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file, false);
                byte[] buf = new byte[bufferSize];
                int ch = -1;
                int count = 0;
                long lastTime = 0;
                while ((ch = is.read(buf)) != -1) {
                    fos.write(buf, 0, ch);
                    count += ch;
                    long current = System.currentTimeMillis();
                    // Sends at most one tick every 200 ms. For example, 5,242,880 of 10,485,760
                    // bytes gives 0.5 × 100 = 50.
                    if (report && testSize && length > 0) {
                        if (current - lastTime > 200) {
                            sendProgress((int) ((((float) (count)) / length) * 100), "");
                            lastTime = current;
                        }
                    }
                }
                fos.close();
                is.close();
                File destFile = new File(dest);
                File fileTemp = new File(destTemp);
                if (length < 0 || fileTemp.length() == length) {
                    complete = fileTemp.renameTo(destFile);
                    if (report && testSize) {
                        sendProgress(100, dest);
                    }
                    return complete;
                }
                // On a size mismatch the partial temp file is removed and the URL is reported as
                // failed.
                if (report && testSize) {
                    File destFile2 = new File(destTemp);
                    if (destFile2.exists())
                        destFile2.delete();
                    sendFailure(strPath);
                }
                return complete;
            }
            // Any non-200 response is reported as failed without reading a body.
            sendFailure(strPath);
        } catch (Exception e) {
            sendFailure(strPath);
            return false;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Returns null on IOException, which includes HTTP error responses because getInputStream
     * throws for them. The caller owns the returned stream and must close it.
     */
    public InputStream openUrlStream(String urlPath) {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setConnectTimeout(connectTimeout);
            httpUrlConn.setReadTimeout(connectTimeout);
            httpUrlConn.setInstanceFollowRedirects(true);
            inputStream = (InputStream) httpUrlConn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * doInBackground and onPostExecute only delegate. With checkVersion false, only
     * clearUpdateState runs; the service always passes true.
     */
    public class CheckVersionTask extends AsyncTask<Void, Void, Void> {
        public boolean checkVersion;
        public int type;

        public CheckVersionTask(boolean checkVersion, int type) {
            this.checkVersion = checkVersion;
            this.type = type;
        }

        protected Void checkInBackground(Void... params) {
            if (this.checkVersion) {
                checkVersion(this.type);
            } else {
                clearUpdateState();
            }
            return null;
        }

        protected void finishCheck(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return checkInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishCheck(result);
        }
    }
}
