/*
 * Request parameters that always carry an imei value and encrypt every other value with DesCipher,
 * keyed by that imei. Each put overload and add converts the value to a string and passes it to
 * put(String, String), which encrypts non-empty values.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.brilazo.youlaohu.h5gamebox.crypto.DesCipher;

import java.util.UUID;

public class SignedRequestParams extends RequestParams {
	private String	imei;

	public SignedRequestParams(String imei) {
		super();

		this.imei = imei;
		if (TextUtils.isEmpty(this.imei)) {
			this.imei = UUID.randomUUID().toString();
		}
		super.put("imei", this.imei);
	}

	@Override
	public void add(String key, String value) {
		put(key, value);
	}

	@Override
	public void put(String key, int value) {
		put(key, value + "");
	}

	@Override
	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, Object value) {
		// A null Object becomes the string null and is encrypted like any other value.
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, String value) {
		super.put(key, TextUtils.isEmpty(value) ? value : DesCipher.encrypt(imei, value));
	}
}
