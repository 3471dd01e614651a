/*
 * Abstract base for loaders that keeps the context, the current request and the result callback,
 * while subclasses build requests in createRequest and do the actual loading.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import android.content.Context;

public abstract class BaseLoader {
    protected Context context;
    protected Request request;
    protected ResponseCallback callback;

    public abstract Request createRequest(boolean forceReload);

    public BaseLoader(Context context) {
        this.context = context;
    }

    public void load(Request request, ResponseCallback callback) {
        this.callback = callback;
    }
}
