/*
 * Sends a request through HttpClient as POST or GET and turns every outcome into a PageResult
 * handed to the stored callback. load checks connectivity first, then registers a handler that
 * restores the request field and routes to handleSuccess or handleFailure. Subclasses supply
 * parseResponse, and each result they hand on is keyed by the request URI string. The request and
 * callback fields are shared by all loads on one instance, so a handler reports through whichever
 * callback is stored when its response arrives.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.R;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PageResult;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public abstract class JsonHttpLoader extends BaseLoader {
    private final String tag = "AsyncHttpLoader";  //$NON-NLS-1$

    public JsonHttpLoader(Context context) {
        super(context);
    }

    /**
     * Must return a non-null result, because handleSuccess calls isSuccess on it; a JSONException
     * thrown here becomes a failed result instead.
     */
    public abstract PageResult parseResponse(String data) throws JSONException;

    /**
     * A non-empty body is decoded with the platform default charset and parsed, while a null or
     * empty body yields a failed result with a fixed message.
     */
    protected void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (responseBody != null && responseBody.length > 0) {
            PageResult result;
            String json = new String(responseBody);

            try {
                result = parseResponse(json);
                if (!result.isSuccess()) {
                    result.getPageSize();
                }
            } catch (JSONException e) {
                // Parse errors become a failed result carrying the exception text, so the callback
                // still receives a result.
                result = new PageResult<>();
                result.setSuccess(false);
                result.setMessage(e.getMessage());
            }

            // The request field must already be set here; the response handlers assign it just
            // before calling this method.
            result.setKey(request.getUri().toString());
            if (callback != null) {
                callback.onResult(result);
            }
        } else {
            PageResult result = new PageResult<>();
            result.setKey(request.getUri().toString());
            result.setSuccess(false);
            result.setMessage("服务器响应异常2");
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Message choice, in order: the body text if there is one, then a 500 status replaces it with
     * a fixed code string, and if the message is still empty a resource string is chosen by
     * current connectivity. For example, 404 with body "Not found" gives "Not found", while a
     * failure with no body on a working network gives internet_abnormal.
     */
    protected void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
        String internal = null;
        if (responseBody != null && responseBody.length > 0) {
            internal = new String(responseBody);
        }

        if (statusCode == 500) {
            internal = "error code:500";
        }

        // With no callback no result is built, so the failure is dropped.
        if (callback != null) {
            PageResult result = new PageResult<>();
            result.setKey(request.getUri().toString());
            result.setSuccess(false);

            boolean isNetworkConnected = isNetworkAvailable(context);
            result.setMessage(
                    TextUtils.isEmpty(internal) ?
                            context.getResources().getString(isNetworkConnected ? R.string.internet_abnormal : R.string.no_network)
                                                : internal);
            callback.onResult(result);
        }
    }

    @Override
    public void load(Request request, ResponseCallback callback) {
        // Stores the callback in the shared field that handleSuccess and handleFailure read later.
        super.load(request, callback);

        // Only a PostRequest is accepted; any other Request subtype throws ClassCastException
        // here.
        PostRequest request1 = (PostRequest) request;
        // The handlers read this field when the response arrives, so each response handler sets
        // it back to its own request before handling the response.
        this.request = request1;
        String uri = request1.getUri().toString();
        RequestParams params = request1.params;

        // When offline, the callback gets a failed no_network result at once, on the calling
        // thread, and no HTTP call is made.
        if (!isNetworkAvailable(context)) {
            if (callback != null) {
                PageResult result = new PageResult<>(uri);
                result.setSuccess(false);
                result.setMessage(context.getResources().getString(R.string.no_network));
                callback.onResult(result);
            }
        } else {
            // Both PostRequest constructors set method to post; any other value, including null,
            // takes the GET branch.
            if ("post".equals(request1.method)) {
                HttpClient.post(context, uri, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        JsonHttpLoader.this.request = request1;
                        handleFailure(statusCode, headers, responseBody, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        JsonHttpLoader.this.request = request1;
                        handleSuccess(statusCode, headers, responseBody);
                    }
                });
            } else {
                HttpClient.get(context, uri, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        JsonHttpLoader.this.request = request1;
                        handleFailure(statusCode, headers, responseBody, error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        JsonHttpLoader.this.request = request1;
                        handleSuccess(statusCode, headers, responseBody);
                    }
                }, null);
            }
        }
    }
}
