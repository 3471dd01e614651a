/*
 * Holds a request target as an android Uri parsed from a URL string.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import android.net.Uri;

public class Request {

    public Request(String url) {
        uri = Uri.parse(url);
    }

    protected Uri uri;

    public Uri getUri() {
        return uri;
    }
}
