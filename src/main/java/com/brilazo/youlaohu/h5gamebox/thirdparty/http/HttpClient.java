/*
 * Static wrapper around one shared AsyncHttpClient that sends GET and POST requests, cancels them,
 * and moves cookies between a PersistentCookieStore, the client and the WebView CookieManager. The
 * tagged get and both post calls first run saveCookie, which installs a fresh persistent store on
 * the client so stored cookies go out with the request. getCookieText reads the client's store
 * back as name=value text, and asyncCookie copies that text into the WebView. init sets redirect,
 * connection and retry limits and only affects requests sent after it runs.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class HttpClient {
	/**
	 * Shared by every static method, so tags, cancellations and the installed cookie store apply
	 * across all callers.
	 */
	private static AsyncHttpClient	client	= new AsyncHttpClient();

	public static void addCookie(Context context, String cookieString) throws ParseException {
		BasicClientCookie cookie = parseCookie(cookieString);
		if (null != cookie) {
			PersistentCookieStore store = new PersistentCookieStore(context);
			// The version defaults to 0 and otherwise copies the first stored cookie's version, so
			// the new cookie matches what the store already holds.
			int version = 0;
			List<Cookie> list = store.getCookies();
			if (null != list && list.size() > 0) {
				Cookie tmp = list.get(0);
				version = tmp.getVersion();
			}
			cookie.setVersion(version);
			store.addCookie(cookie);
		}
	}

	/**
	 * Copies the client's cookies into the WebView cookie manager for the given url.
	 */
	@SuppressWarnings("deprecation")
	public static void asyncCookie(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.acceptCookie();
		String cookieText = getCookieText(context);
		if (!TextUtils.isEmpty(cookieText)) {
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			// For example, a=1;b=2; splits into a=1 and b=2, each set for url; empty pieces are
			// skipped.
			String[] cookies = cookieText.split(";");
			for (int i = 0; i < cookies.length; i++) {
				if (TextUtils.isEmpty(cookies[i])){
					continue;
				}
				cookieManager.setCookie(url, cookies[i]);
			}
			CookieSyncManager.getInstance().sync();
		}
	}

	public static void cancelAllRequests(boolean mayInterruptIfRunning) {
		if (null != client) {
			client.cancelAllRequests(mayInterruptIfRunning);
		}
	}

	public static void cancelRequestByTag(Object tag) {
		if (null != client) {
			client.cancelRequestsByTAG(tag, true);
		}
	}

	public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		if (null != client) {
			client.cancelRequests(context, mayInterruptIfRunning);
		}
	}

	public static void clearCookie(Context context) {
		PersistentCookieStore store = new PersistentCookieStore(context);
		store.clear();
	}

	/**
	 * Cancels all running requests.
	 */
	public static void destory() {
		// Always interrupts running requests, unlike cancelAllRequests, where the caller chooses.
		client.cancelAllRequests(true);
	}

	/**
	 * Downloads a file.
	 * 
	 * @param url
	 * @param responseHandler
	 */
	public static void downLoadFile(String url, BinaryHttpResponseHandler responseHandler) {
		if (null != client) {
			client.get(url, responseHandler);
		}
	}

	/**
	 * Sends a GET request, tagged when a tag is given.
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @param tag
	 * @return
	 */
	public static RequestHandle get(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler, Object tag) {
		saveCookie(client, context);
		if (null == tag) {
			return client.get(context, url, params, responseHandler);
		} else {
			// The tag lets cancelRequestByTag cancel this request later.
			return client.get(context, url, params, responseHandler).setTag(tag);
		}
	}

	/**
	 * Sends a plain GET request.
	 * 
	 * @param url
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
		// Unlike the tagged overload, this does not call saveCookie, so it uses whichever cookie
		// store the client last had.
		return client.get(url, responseHandler);
	}

	public static String getCookieText(Context context) {
		// Falls back to a new persistent store when the client's context holds no cookie store.
		CookieStore cookieStore = (CookieStore) client.getHttpContext().getAttribute("http.cookie-store");
		if (null == cookieStore) {
			cookieStore = new PersistentCookieStore(context);
		}

		List<Cookie> list = cookieStore.getCookies();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < list.size(); i++) {
			Cookie cookie = list.get(i);

			String key = cookie.getName();
			String value = cookie.getValue();
			// Cookies with an empty name or value are left out; each kept cookie adds key=value;
			// so non-empty text ends with a semicolon.
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				sb.append(key + "=");
				sb.append(value + ";");
			}
		}

		return sb.toString();
	}

	public static void init() {
		client.setEnableRedirects(true);
		// At most 5 concurrent connections; failed requests get one retry, with 5000 ms passed as
		// the timeout value.
		client.setMaxConnections(5);
		client.setMaxRetriesAndTimeout(1, 5000);
	}

	private static BasicClientCookie parseCookie(String cookieStringRaw) throws ParseException {
		if (TextUtils.isEmpty(cookieStringRaw)) return null;

		String[] cookieStrings = cookieStringRaw.split(";");
		// Splits at the first '=' only, so a value containing '=' stays whole; the first segment
		// is taken as the cookie's name and value.
		String[] first = cookieStrings[0].split("=", 2);
		BasicClientCookie cookie = new BasicClientCookie(first[0], first[1]);
		for (int i = 1; i < cookieStrings.length; i++) {
			String[] pair = cookieStrings[i].split("=", 2);
			// Attribute names are compared lowercased and trimmed; attributes other than expires,
			// path and domain are ignored.
			if ("expires".equals(pair[0].toLowerCase().trim())) {
				try {
					cookie.setExpiryDate(new Date(pair[1]));
				} catch (IllegalArgumentException e) {
					// An expires date that the Date constructor cannot parse is reported as a
					// ParseException at offset 0.
					throw new ParseException(pair[1], 0);
				}
			} else if ("path".equals(pair[0].toLowerCase().trim())) {
				cookie.setPath(pair[1]);
			} else if ("domain".equals(pair[0].toLowerCase().trim())) {
				cookie.setDomain(pair[1]);
			}
		}

		return cookie;
	}

	public static RequestHandle post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		saveCookie(client, context);
		return client.post(context, url, params, responseHandler);
	}

	public static RequestHandle post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler, Object tag) {
		saveCookie(client, context);
		if (null == tag) {
			return client.post(context, url, params, responseHandler);
		} else {
			return client.post(context, url, params, responseHandler).setTag(tag);
		}
	}

	protected static void saveCookie(AsyncHttpClient httpClient, Context context) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		// A new store is built on each call, so the client reads the cookies currently persisted
		// for this context.
		httpClient.setCookieStore(myCookieStore);
		List<Cookie> cookieList = myCookieStore.getCookies();
		if (cookieList != null) {
			for (int i = 0; i < cookieList.size(); i++) {
				Cookie cookie = cookieList.get(i);
			}
		}

	}
}
