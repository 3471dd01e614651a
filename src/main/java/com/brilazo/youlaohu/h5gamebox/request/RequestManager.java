/*
 * Runs gift receive and pickup requests one at a time on a single background thread owned by a
 * shared instance. The send methods build a Request with the next sequence id and the current
 * cookie text. They enqueue it unless a request for the same gift id is already pending. The
 * worker POSTs the gift id form-encoded and turns the JSON reply into a RequestResult, which it
 * posts to a main-looper Handler as message 1 or 2, with the request id in arg1. The handler
 * clears the pending gift id. On success it runs the per-request callback and every listener; on
 * failure it toasts the message.
 */
package com.brilazo.youlaohu.h5gamebox.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取或领取处理队列
 */
public class RequestManager {

    private static RequestManager instance;

    private RequestThread worker;
    /**
     * Starts at 0, so the first request gets id 1; these ids key the callbacks map.
     */
    private AtomicInteger sequence = new AtomicInteger();
    /**
     * Unbounded, so put never waits for space.
     */
    private LinkedBlockingQueue<Request> requestQueue;
    private Handler handler;

    /**
     * Maps request id to callback; filled by enqueueWithCallback and emptied by ResultHandler on
     * both success and failure.
     */
    private Map<Integer, ResponseCallback> callbacks;
    /**
     * Gift ids with a request queued or in flight; a later send for the same gift is dropped until
     * the handler reports back.
     */
    private List<String> pendingIds;

    private List<ResultListener> listeners;
    private Context context;

    private RequestManager(Context context) {
        // Keeps only the application context, so the shared instance holds no reference to a
        // passed activity.
        this.context = context.getApplicationContext();
        requestQueue = new LinkedBlockingQueue<>();
        callbacks = new HashMap<>();
        pendingIds = new ArrayList<>();
        handler = new ResultHandler();
        worker = new RequestThread(requestQueue);
        // Started at once; it blocks on the empty queue until the first send.
        worker.start();
    }

    /**
     * Creates the instance on the first call; later calls ignore their context. After shutdown,
     * the next call builds a fresh manager and worker.
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Sends a form POST and always returns a string instead of throwing. For status 200 it returns
     * the body, and for any other status the code as text. When only the error stream can be read,
     * it wraps the body as a JSON failure. Timeouts, bad URLs, I/O and other exceptions give a
     * JSON string with status false and code -1. Every entry of extraHeaders is added first, so
     * that map must not be null.
     */
    protected static String postRequest(String url, Map<String, String> params, HashMap<String, String> extraHeaders) {
        StringBuilder responseText = new StringBuilder();
        String result = "";
        HttpURLConnection urlConnection = null;
        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection) httpUrl.openConnection();
            for (String key : extraHeaders.keySet()) {
                urlConnection.addRequestProperty(key, extraHeaders.get(key));
            }
            //设置连接超时
            urlConnection.setConnectTimeout(5000);
            //允许获取输入流
            urlConnection.setDoInput(true);
            //设置读取超时
            urlConnection.setReadTimeout(5000);
            urlConnection.setInstanceFollowRedirects(true);
            //设置请求方法
            urlConnection.setRequestMethod("POST");
            //编码参数
            byte[] bytes = encodeParams(params, getCharset());

            // encodeParams returns null for empty params; in that case no body or Content-Type is
            // sent.
            if (bytes != null) {
                urlConnection.setDoOutput(true);
                String ct = "application/x-www-form-urlencoded; charset=UTF-8";
                urlConnection.addRequestProperty("Content-Type", ct);
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.write(bytes);
                dos.close();
            }

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // result starts empty, so a 500 response yields "500", which the worker's JSON
                // parse rejects as an unknown error.
                result += responseCode;
            } else {
                boolean isError = false;
                InputStream inputStream;
                try {
                    inputStream = urlConnection.getInputStream();
                } catch (IOException e) {
                    inputStream = urlConnection.getErrorStream();
                    isError = true;
                }

                ByteArrayOutputStream bytesIn = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                // Reads in 1024-byte chunks and decodes the whole body as UTF-8 at once, so
                // multi-byte characters split across chunks decode intact.
                if (inputStream != null) {
                    try {
                        while ((count = inputStream.read(buffer)) != -1) {
                            bytesIn.write(buffer, 0, count);
                        }
                        result = new String(bytesIn.toByteArray(), "UTF-8");
                    } catch (IOException e) {
                        result = "";
                        e.printStackTrace();
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    result = "";
                }
                if (isError) {
                    responseText.append("{");
                    responseText.append("\"status\":").append(false).append(",");
                    responseText.append("\"code\":-1,");
                    responseText.append("\"msg\":").append(result.toString());
                    responseText.append("}");

                    result = responseText.toString();
                } else {
                    if (!TextUtils.isEmpty(result)) {
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            responseText.append("{");
            responseText.append("\"status\":").append(false).append(",");
            responseText.append("\"code\":-1,");
            responseText.append("\"msg\":").append("网络连接超时");
            responseText.append("}");
            result = responseText.toString();
        } catch (MalformedURLException e) {
            responseText.append("{");
            responseText.append("\"status\":").append(false).append(",");
            responseText.append("\"code\":-1,");
            responseText.append("\"msg\":").append("\"\"");
            responseText.append("}");
            result = responseText.toString();
        } catch (IOException e) {
            responseText.append("{");
            responseText.append("\"status\":").append(false).append(",");
            responseText.append("\"code\":-1,");
            responseText.append("\"msg\":").append("\"\"");
            responseText.append("}");
            result = responseText.toString();
        } catch (Exception e) {
            responseText.append("{");
            responseText.append("\"status\":").append(false).append(",");
            responseText.append("\"code\":-1,");
            responseText.append("\"msg\":").append("\"\"");
            responseText.append("}");
            result = responseText.toString();
        } finally {
            if (urlConnection != null) {
                // Runs on every path, including after a JSON failure string has been built.
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Called by ResultHandler only for successful results, in registration order.
     */
    private void notifyListeners(GiftItem gift) {
        if (listeners != null && listeners.size() > 0) {
            for (ResultListener listener : listeners) {
                listener.onResult(gift);
            }
        }
    }

    /**
     * Sole consumer of requestQueue; every network call and JSON parse happens here, off the main
     * thread.
     */
    class RequestThread extends Thread {

        private final BlockingQueue<Request> queue;
        /**
         * Volatile so that quit's write is seen by the loop in run.
         */
        private volatile boolean stopped = false;

        public RequestThread(BlockingQueue<Request> queue) {
            this.queue = queue;
        }

        /**
         * The interrupt breaks a blocking take, and the flag tells the catch below to exit instead
         * of waiting again.
         */
        public void quit() {
            stopped = true;
            interrupt();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Request request = queue.take();
                    // take never returns null, so this test always passes. quit interrupts take, and
                    // the stop flag is checked in the InterruptedException branch below.
                    if (request != null || stopped) {
                        //请求
                        HashMap<String, String> head = new HashMap<>();
                        // Sends the cookie captured when the request was created.
                        head.put("Cookie", request.getCookie());
                        Map<String, String> params = new HashMap<>();
                        params.put("id", request.getGift().getId());
                        String responseString = postRequest(request.getUrl(), params, head);
                        // status, code and msg must all be present; a missing key throws
                        // JSONException, and the result becomes a failure with code -1.
                        boolean success = true;
                        RequestResult requestResult = new RequestResult();
                        requestResult.setGift(request.getGift());
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            success = jsonObject.getBoolean("status");
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");

                            requestResult.setSuccess(success);
                            requestResult.setCode(code);
                            requestResult.setMessage(msg);
                            if (success) {
                                //获取到
                                requestResult.dispatchData(jsonObject.getString("data"), request.isBatch());
                            } else if (TextUtils.isEmpty(requestResult.getMessage())) {
                                // An empty server message on failure is replaced by a local one
                                // chosen by current connectivity.
                                if (isNetworkAvailable(context)) {
                                    requestResult.setMessage(context.getResources().getString(R.string.internet_abnormal));
                                } else {
                                    requestResult.setMessage(context.getResources().getString(R.string.no_network));
                                }
                            }
                        } catch (JSONException e) {
                            requestResult.setSuccess(false);
                            requestResult.setCode(-1);
                            requestResult.setMessage("未知错误");
                        }
                        // what: 1 成功, 2 失败
                        Message msg;
                        if (requestResult.isSuccess()) {
                            msg = handler.obtainMessage(1, requestResult);
                        } else {
                            msg = handler.obtainMessage(2, requestResult);
                        }
                        // Carries the request id so the handler can find the callback registered
                        // for it.
                        msg.arg1 = request.getId();
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    // An interrupt without the stopped flag is ignored, and the loop waits on take
                    // again.
                    if (stopped) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds URL-encoded key=value pairs in the given charset, each followed by '&'; for example,
     * {id=42} becomes "id=42&". Returns null for a null or empty map, and an unsupported charset
     * becomes a RuntimeException.
     */
    protected static byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        byte[] result = null;
        if (params == null || params.size() == 0) {
            return result;
        } else {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }
    }

    protected static String getCharset() {
        return "UTF-8";
    }

    /**
     * Duplicates are judged by gift id, not request id, so a second send for a gift already in
     * flight is dropped along with its callback.
     */
    private boolean isNotPending(Request r) {
        return !pendingIds.contains(r.getGift().getId());
    }

    private void enqueue(Request r) {
        if (isNotPending(r)) {
            try {
                // Recorded before the put, so the gift is pending as soon as the worker can see
                // the request.
                pendingIds.add(r.getGift().getId());
                requestQueue.put(r);
            } catch (InterruptedException e) {

            }
        }

    }

    private void enqueueWithCallback(Request r, ResponseCallback cb) {
        if (isNotPending(r)) {
            try {
                pendingIds.add(r.getGift().getId());
                // Stored under the request id before queueing, so the handler can find it when the
                // result arrives.
                callbacks.put(r.getId(), cb);
                requestQueue.put(r);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 标记工作线程停止并清除单例
     */
    public void shutdown() {
        // Requests still in the old queue are left unsent once the worker exits.
        if (worker != null) {
            worker.quit();
        }
        instance = null;
    }

    /**
     * 领取
     */
    public void sendRequest(GiftItem item, String user) {
        // Type 0 receive with no callback; a success reaches only the listeners.
        Request r = new Request(sequence.incrementAndGet(), item, 0, user);
        r.setCookie(HttpClient.getCookieText(context));
        enqueue(r);
    }

    /**
     * 领取，成功后回调
     */
    public void sendRequestWithCallback(GiftItem item, String user, ResponseCallback callback) {
        // Type 0 receive; the callback runs on the main thread only if the request succeeds.
        Request r = new Request(sequence.incrementAndGet(), item, 0, user);
        r.setCookie(HttpClient.getCookieText(context));
        enqueueWithCallback(r, callback);
    }

    /**
     * 提取（pickup），成功后回调
     */
    public void sendPickupRequest(GiftItem item, String user, ResponseCallback callback) {
        // Type 1 with batch set: on success the returned data is stored as the gift's code and also
        // as its extra info.
        Request r = new Request(sequence.incrementAndGet(), item, 1, user, true);
        // The cookie is read at send time, not when the worker runs.
        r.setCookie(HttpClient.getCookieText(context));
        enqueueWithCallback(r, callback);
    }

    /**
     * 添加监听器
     */
    public void addListener(ResultListener l) {
        // Created lazily; a listener already present is not added twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(ResultListener l) {
        if (listeners != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    /**
     * Called on the main thread only for successful requests, after the gift has been updated with
     * the returned data.
     */
    public interface ResponseCallback {
        /**
         * 领取的礼品已更新
         */
        void onResponse(GiftItem item);
    }

    private class ResultHandler extends Handler {
        public ResultHandler() {
            // Bound to the main looper, so callbacks, listeners, pendingIds cleanup and toasts run
            // on the UI thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            RequestResult r = (RequestResult) msg.obj;
            GiftItem mGift = r.getGift();
            // Removed before the switch, so a failed request's callback is discarded without being
            // called.
            ResponseCallback cb = callbacks.remove(Integer.valueOf(msg.arg1));
            switch (msg.what) {
                case 1:
                    pendingIds.remove(mGift.getId());
                    if (cb != null) {
                        cb.onResponse(mGift);
                    }
                    notifyListeners(mGift);
                    break;
                case 2:
                    // Failures notify neither the callback nor the listeners; the toast is skipped
                    // when the message is empty.
                    pendingIds.remove(mGift.getId());
                    //领取失败，提示错误消息
                    if (!TextUtils.isEmpty(r.getMessage())) {
                        Toast.makeText(context, r.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
