/*
 * Request that also carries loopj RequestParams, an HTTP method name and a canceled flag; both
 * constructors set the method to post, and params stays null with the one-argument constructor.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import com.loopj.android.http.RequestParams;

public class PostRequest extends Request {

    protected RequestParams params;

    protected String method;

    protected boolean canceled = false;

    public PostRequest(String url) {
        super(url);
        method = "post";
    }

    public PostRequest(String url, RequestParams params) {
        super(url);
        this.params = params;
        method = "post";
    }
}
