/*
 * Response handler that builds a progress dialog in its constructor from a string resource, shows
 * it when the request starts and dismisses it on success or failure. The response body is not read
 * here.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import android.app.Dialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

import cz.msebera.android.httpclient.Header;

public class LoadingResponseHandler extends AsyncHttpResponseHandler {
	private Context	context;
	private Dialog	dialog;

	public LoadingResponseHandler(Context context, int resId) {
		super();
		String message = context.getResources().getString(resId);

		this.context = context;
		dialog = AppUtils.createProgressDialog(this.context, message);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		dialog.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		dialog.show();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		dialog.dismiss();
	}
}
