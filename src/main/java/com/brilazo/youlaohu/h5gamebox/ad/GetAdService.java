/*
 * A started service that POSTs to the init-page endpoint, compares the returned ad config with
 * what AdPrefs holds, and refreshes it when it differs. On a change it clears the cache, builds a
 * pending AdInfo pointing at "ad.webp" in the cache dir, and downloads the image on an AsyncTask.
 * The image is streamed to a temp file and renamed into place. Only when that succeeds is the
 * pending record saved. pendingAd is the state that carries the config from the HTTP callback to
 * the task's completion, and both paths end with stopSelf.
 */
package com.brilazo.youlaohu.h5gamebox.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.h5gamebox.ad.model.AdInfo;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdService extends Service {

    private final String tag = "GetAdService";
    private Context context;
    /**
     * Set in onSuccess before the download task starts and read in onDownloaded, so it is the
     * record persisted once the image is on disk.
     */
    private AdInfo pendingAd;

    public GetAdService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the anonymous HTTP handler and the inner task can reach AdPrefs and the cache
        // dir.
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers one fresh fetch; nothing here skips a request if one is
        // already running.
        String url = ApiUrls.baseUrl + "app/more/initpage/";
        fetchAdConfig(url);
        return super.onStartCommand(intent, flags, startId);
    }

    private void fetchAdConfig(String url) {
        HttpClient.post(this, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null or empty body skips parsing and leaves the cached ad unchanged.
                if (responseBody != null && responseBody.length > 0) {
                    String response = new String(responseBody);
                    try {
                        // getString throws JSONException when any of the four keys is missing, so
                        // a partial response drops the whole update.
                        JSONObject jsonObject = new JSONObject(response);
                        String pic = jsonObject.getString("pic");
                        String targetUrl = jsonObject.getString("url");
                        String expireDay = jsonObject.getString("expireday");
                        String type = jsonObject.getString("type");

                        String adTargetUrl = AdPrefs.getTargetUrl(context);
                        String adImageUrl = AdPrefs.getImageUrl(context);
                        String targetType = AdPrefs.getTargetType(context);

                        // if new ad config is different from exist, clear current ad information cache, then download the new ad
                        if (TextUtils.isEmpty(adTargetUrl) || !adTargetUrl.equals(targetUrl) ||
                                TextUtils.isEmpty(adImageUrl) || !adImageUrl.equals(pic) || !targetType.equals(type)) {
                            // The cache is cleared before downloading, so a failed download leaves
                            // it empty and the next start sees empty values and tries again.
                            AdPrefs.clearAdInfo(context);
                            File cacheDir = context.getCacheDir();
                            File file = new File(cacheDir, "ad.webp");

                            pendingAd = new AdInfo();
                            pendingAd.setTargetType(type);
                            pendingAd.setImageUrl(pic);
                            pendingAd.setTargetUrl(targetUrl);
                            pendingAd.setExpireDay(expireDay);
                            pendingAd.setImagePath(file.getAbsolutePath());
                            new DownloadAdTask().execute(pendingAd);
                        }
                    } catch (JSONException ignored) {
                    }
                }
                // Reached whether or not a download was queued; the stop request is made right
                // after the task is queued, and the task calls stopSelf again when it finishes.
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                stopSelf();
            }
        });
    }

    class DownloadAdTask extends AsyncTask<AdInfo, Long, Boolean> {

        @Override
        protected Boolean doInBackground(AdInfo... params) {
            return doDownload(params);
        }

        protected Boolean doDownload(AdInfo... params) {
            // Only the first argument is used.
            final AdInfo adInfo = params[0];
            String url = adInfo.getImageUrl();
            String path = adInfo.getImagePath();

            // An existing image at the target path is deleted before fetching; otherwise an empty
            // file is created there. Either way, the final file comes only from the later rename.
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            } else {
                try {
                    file.createNewFile();
                } catch (IOException ignored) {
                }
            }
            return downloadFile(url, path);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onDownloaded(aBoolean);
        }

        /**
         * Persists pendingAd, not the task argument, and only when downloadFile returned true.
         */
        protected void onDownloaded(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                AdPrefs.saveAdInfo(context, pendingAd);
            }
            stopSelf();
        }
    }

    /**
     * Streams url into path + "_temp" and then renames it onto path. Returns true only for HTTP
     * 200, a byte count matching Content-Length (or no length sent), and a successful rename. Any
     * exception ends in false.
     */
    private boolean downloadFile(String url, String path) {
        String temp = path + "_temp";
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        FileOutputStream outputStream = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Asks for the body without compression, so Content-Length describes the same bytes
            // that are written to disk.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            // This is -1 when the server sends no length, and then the size check is skipped.
            long total = urlConnection.getContentLength();

            if (urlConnection.getResponseCode() == 200) {
                in = urlConnection.getInputStream();
                File file = new File(temp);
                outputStream = new FileOutputStream(file);

                byte[] buf = new byte[1024 * 10];
                int n = 0;
                int count = 0;
                while ((n = in.read(buf)) != -1) {
                    outputStream.write(buf, 0, n);
                    count += n;
                }
                // Closed before the length check so the written bytes are on disk. closeQuietly in
                // finally closes them again, which does nothing further.
                outputStream.close();
                in.close();
                // With Content-Length 20480, a 20480-byte temp file is renamed; at 20000 bytes the
                // method returns false and the temp file stays.
                if (total < 0 || file.length() == total) {
                    File file1 = new File(path);
                    return file.renameTo(file1);
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(outputStream);
            closeQuietly(in);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return false;
    }

    /**
     * Null-tolerant close that swallows IOException, so cleanup never masks the download result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
