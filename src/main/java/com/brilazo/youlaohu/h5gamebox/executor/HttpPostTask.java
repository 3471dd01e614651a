/*
 * Runnable that adds a game to, or removes it from, the user's favourites on the server and
 * reports the outcome through a Handler. run picks the add or delete URL, attaches the stored
 * cookie and the game id, and calls post synchronously on the executing thread. It then parses the
 * returned text as JSON. The message sent back has what set to 1 for add or 0 for delete, and arg1
 * set to 1 only when the response's status field is true.
 */
package com.brilazo.youlaohu.h5gamebox.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostTask implements Runnable {
    private final String title = "收藏";
    private Context context;
    private String gameId;
    private boolean add;
    Handler handler;
    public HttpPostTask(Context context, Handler handler, String gid, boolean add) {
        this.context = context;
        this.handler = handler;
        this.gameId = gid;
        this.add = add;
    }
    /**
     * Returns the body of a 200 response, or the status code as text for other codes, e.g. "404".
     * After an exception it returns a hand-built string with status false and code -1. No
     * exception escapes, because the final catch takes every Exception.
     */
    protected static String post(final String url, Map<String, String> params,
                                 HashMap<String, String> headers) {

        StringBuilder response = new StringBuilder();
        try {
            URL url1 = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) url1
                    .openConnection();
            for (String key : headers.keySet()) {
                urlConnection.addRequestProperty(key, headers.get(key));
            }

            // Connecting and reading each time out after 5 seconds; a read timeout falls into the
            // SocketTimeoutException branch below.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setDoInput(true);
            urlConnection.setReadTimeout(5000);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("POST");
            byte[] body = buildBody(params, getCharset());
            // With null or empty params no body, Content-Type header or output stream is used.
            if (body != null) {
                urlConnection.setDoOutput(true);
                urlConnection.addRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset="
                                + getCharset());
                DataOutputStream out = new DataOutputStream(
                        urlConnection.getOutputStream());
                out.write(body);
                out.close();
            }

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code
                // could not be retrieved.
                // Signal to the caller that something was wrong with the
                // connection.
                throw new IOException(
                        "Could not retrieve response code from HttpUrlConnection.");
            }

            if (responseCode != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                return "" + responseCode;
            }
            boolean error = false;
            InputStream in = null;
            // Only a 200 reaches this point. If getInputStream still fails, the error stream is
            // read and the result is wrapped in a failure object.
            try {
                in = urlConnection.getInputStream();
            } catch (IOException ex) {
                in = urlConnection.getErrorStream();
                error = true;
            }
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (null != in) {
                try {
                    int length = 0;
                    while ((length = in.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                    String contentAsString = new String(
                            output.toByteArray(), "UTF-8");
                    response.append(contentAsString);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            urlConnection.disconnect();

            if (error) {
                String content = response.toString();
                response = new StringBuilder();
                response.append("{");
                response.append("\"status\":false,");
                response.append("\"code\":-1,");
                response.append("\"msg\":" + content);
                response.append("}");
            } else {
                if (TextUtils.isEmpty(response.toString())) {

                }
            }
        } catch (SocketTimeoutException ex) {
            response = new StringBuilder();
            response.append("{");
            response.append("\"status\":false,");
            response.append("\"code\":-1,");
            response.append("\"msg\":网络连接超时");
            response.append("}");
        } catch (MalformedURLException ex) {
            response = new StringBuilder();
            response.append("{");
            response.append("\"status\":false,");
            response.append("\"code\":-1,");
            response.append("\"msg\":\"\"");
            response.append("}");
        } catch (IOException ex) {
            response = new StringBuilder();
            response.append("{");
            response.append("\"status\":false,");
            response.append("\"code\":-1,");
            response.append("\"msg\":\"\"");
            response.append("}");
        } catch (Exception ex) {
            response = new StringBuilder();
            response.append("{");
            response.append("\"status\":false,");
            response.append("\"code\":-1,");
            response.append("\"msg\":\"\"");
            response.append("}");
        }
        return response.toString();
    }

    /**
     * Form-encodes each key and value with URLEncoder and joins them as key=value&. A trailing '&'
     * is kept, so gid=12 becomes "gid=12&". It returns null for null or empty params and turns an
     * unknown encoding into a RuntimeException.
     */
    protected static byte[] buildBody(Map<String, String> params,
                                      String paramsEncoding) {
        byte[] body = null;
        try {
            if (params != null && params.size() != 0) {
                StringBuilder encodedParams = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(),
                            paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(),
                            paramsEncoding));
                    encodedParams.append('&');
                }
                body = encodedParams.toString().getBytes(paramsEncoding);
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }
        return body;
    }

    /**
     * Used both for URL-encoding the body and in the Content-Type header, so the two always agree.
     */
    protected static String getCharset() {
        return "UTF-8";
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void run() {
        String url = add ? ApiUrls.collectionAddUrl : ApiUrls.collectionDelUrl;
        HashMap<String, String> headers = new HashMap<String, String>();
        // The login cookie is sent with the request; TaskExecutor only queues this task after
        // checking that the user is logged in.
        headers.put("Cookie", HttpClient.getCookieText(context));
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gameId);
        String res = post(url, params, headers);
        // The message is obtained before parsing, so a message is always sent, whether the request
        // worked or failed.
        Message msg = handler.obtainMessage();
        msg.what = add ? 1 : 0;
        try {
            JSONObject json = new JSONObject(res);
            // getBoolean throws when status is missing or not a boolean, and that lands in the
            // catch below as a failure.
            if(json.getBoolean("status")) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
            handler.sendMessage(msg);
        } catch (JSONException e) {
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }
}
