/*
 * Runs a web game full screen in a WebView hosted through EntryProxy, taking the game URL and a
 * cookie string from the intent extras that start writes. onCreate loads the cookies for the game
 * URL, builds a FrameLayout container and passes a PageCallback to EntryProxy.init. After that,
 * the activity's lifecycle, key and result callbacks go to the proxy, and the default handling
 * runs when the proxy reports a key as unhandled. PageCallback records each URL the view reports,
 * keeps a history that resets on the start page, decides whether Back navigates inside the page or
 * asks to quit, and adds two JavaScript bridges. When a reported URL contains the login marker, it
 * reopens the game in SDK_WebView_Accelerated_2 after 500 ms and finishes this activity.
 */
package com.brilazo.youlaohu.h5gamebox.integrate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.activity.GameWebViewActivity;
import com.brilazo.youlaohu.h5gamebox.pay.provider.NavigationCallback;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

import io.dcloud.EntryProxy;
import io.dcloud.common.a.ab;
import io.dcloud.common.a.ac;
import io.dcloud.common.a.j;
import io.dcloud.common.a.w;

import java.util.ArrayList;
import java.util.List;

/*
 * 以 WebView 集成模式运行游戏页面的 Activity
 */
public class SDK_WebView_Accelerated extends Activity {

	// URL markers (blank in the first commit): a game's start page, the login page that a lapsed
	// session lands on, a pay page.
	static final String START_PAGE_MARKER = "index";
	/**
	 * The markers are matched with contains, not equality, so any URL that holds this text
	 * anywhere, its query included, counts as a match.
	 */
	static final String LOGIN_PAGE_MARKER = "login";
	static final String PAY_PAGE_MARKER = "pay";

	boolean enabled = true;
	/**
	 * Set once in onCreate. Every lifecycle and key override below dereferences it without a null
	 * check, except onConfigurationChanged.
	 */
	EntryProxy proxy = null;

	/**
	 * A null context does nothing. The extra keys "gameurl" and "cookie" must match the ones
	 * onCreate reads.
	 */
	public static void start(Context context, String gameUrl, String cookie) {
		if (context != null) {
			Intent intent = new Intent(context, SDK_WebView_Accelerated.class);
			intent.putExtra("gameurl", gameUrl);
			intent.putExtra("cookie", cookie);
			context.startActivity(intent);
		}
	}

	/**
	 * An empty or null cookie returns at once and leaves the existing jar untouched. Otherwise
	 * every stored cookie is removed, the string is split on ';' and each non-empty piece is set
	 * for url, so "a=1;;b=2" stores a=1 and b=2 and skips the empty middle piece. A fromid cookie
	 * is added after them and sync writes the jar out.
	 */
	void setCookies(String url, String cookie) {
		if (TextUtils.isEmpty(cookie)) {
			return;
		}
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// This runs before the new pieces are set, so cookies from an earlier session do not carry
		// over into this one.
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		cookieManager.acceptCookie();
		if (!TextUtils.isEmpty(cookie)) {
			cookieManager.setAcceptCookie(true);
			String[] cookies = cookie.split(";");
			for (int index = 0; index < cookies.length; index++) {
				if (!TextUtils.isEmpty(cookies[index])) {
					cookieManager.setCookie(url, cookies[index]);
				}
			}
			// It is set after the caller's pieces, so a fromid inside the cookie string is
			// replaced by the channel id value.
			cookieManager.setCookie(url,
					"fromid=" + AppUtils.getChannelIdOrDefault(this));
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is forwarded as an Object array of request code, result code and intent, and
		// the Activity super method is not called.
		proxy.onActivityExecute(this, w.a_2.onActivityResult, new Object[] { requestCode, resultCode, data });
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The orientation is read from the current resources, not from newConfig. An exception
			// from the proxy or from super is printed and swallowed.
			int o = getResources().getConfiguration().orientation;
			if (null != proxy) {
				proxy.onConfigurationChanged(this, o);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, which onCreate calls last, because requesting a
		// window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String gameUrl = getIntent().getStringExtra("gameurl");
		String cookie = getIntent().getStringExtra("cookie");
		// A missing or empty gameurl extra falls back to ApiUrls.baseUrl, so from here
		// PageCallback never receives an empty game URL.
		if (TextUtils.isEmpty(gameUrl)) {
			gameUrl = ApiUrls.baseUrl;
		}

		// Cookies go into the jar before EntryProxy.init, so they are in place before the proxy
		// and its page exist.
		if (null == proxy) {

			ViewGroup layout = new FrameLayout(this);
			setCookies(gameUrl, cookie);
			proxy = EntryProxy.init(this, new PageCallback(this, layout,
					gameUrl, cookie));

			proxy.onCreate(this, savedInstanceState, io.dcloud.feature.a.b.a_2.a_3.WEBVIEW, null);

			// The container is still empty at this point. PageCallback's layout listener passes it
			// to appView once that view exists.
			setContentView(layout);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return proxy.onActivityExecute(this, w.a_2.onCreateOptionMenu, menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		proxy.onStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The proxy gets the first chance at each key. The default Activity handling runs only
		// when it returns false, so a true result swallows the key.
		boolean b = proxy.onActivityExecute(this, w.a_2.onKeyDown,
				new Object[] { keyCode, event });
		if (!b) {
			return super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// This follows the same proxy-first pattern as onKeyDown, for long presses.
		boolean b = proxy.onActivityExecute(this, w.a_2.onKeyLongPress,
				new Object[] { keyCode, event });
		if (!b) {
			return super.onKeyLongPress(keyCode, event);
		}
		return b;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = proxy.onActivityExecute(this, w.a_2.onKeyUp,
				new Object[] { keyCode, event });
		if (!b) {
			return super.onKeyUp(keyCode, event);
		}
		return b;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Intents whose flags equal exactly this value are not forwarded. Any other combination of
		// flags, including a superset of it, is forwarded.
		if (intent.getFlags() != 274726912) {
			proxy.onNewIntent(this, intent);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		proxy.onPause(this);
		com.umeng.a.b_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		proxy.onResume(this);
		com.umeng.a.b_2.b(this);
	}

	/**
	 * The proxy calls a to build the view, a() to get false, and b to release it. lastUrl holds
	 * the newest reported URL and previousUrl the one before it. history holds the URLs since the
	 * last visit to the start page or game URL, and lastBackPressTime the time of the Back press
	 * that last showed the quit toast.
	 */
	class PageCallback implements j.a_2 {

		LinearLayout contentLayout = null;
		Activity activity = null;
		ViewGroup container = null;
		ab appView = null;
		WebView webView;
		ProgressDialog progressDialog = null;
		String gameUrl;
		String cookie;
		long lastBackPressTime = 0;
		String lastUrl;
		String previousUrl;
		List<String> history;

		public PageCallback(Activity activity, ViewGroup container,
				String gameUrl, String cookie) {
			this.gameUrl = gameUrl;
			// A null game URL becomes an empty string, so the later gameUrl.equals calls cannot
			// throw.
			if (TextUtils.isEmpty(this.gameUrl)) {
				this.gameUrl = "";
			}
			this.cookie = cookie;
			this.activity = activity;
			this.container = container;
			this.contentLayout = new LinearLayout(activity);

			this.container.setBackgroundColor(Color.WHITE);
			// The listener fires on every global layout of the container. If appView is still null
			// then, the toast is shown, the game reopens in GameWebViewActivity and this activity
			// finishes.
			this.container.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							// 有关键的页面创建失败
							if (null == appView) {
								Toast.makeText(
										activity,
										"页面创建失败",
										Toast.LENGTH_SHORT).show();
								GameWebViewActivity.start(activity, PageCallback.this.gameUrl);
								finish();
								return;
							}

							appView.a(container);
						}
					});
		}

		/**
		 * Page script calls this as gamesdk.goback(). It finishes the outer PageCallback's
		 * activity, not the activity held in this class's own field.
		 */
		class BackJsInterface {
			Activity activity;

			public BackJsInterface(Activity activity) {
				this.activity = activity;
			}

			@JavascriptInterface
			public void goback() {
				PageCallback.this.activity.finish();
			}
		}
		
		/**
		 * Page script calls this as paysdk.paywx(url). The url goes to MyApplication.navigate with
		 * a callback that ignores the payment result.
		 */
		class PayJsInterface{
			Activity activity;

			public PayJsInterface(Activity activity) {
				this.activity = activity;
			}

			@JavascriptInterface
			public void paywx(String url) {
				// Only a page on the game url's host may start a payment.
				if (lastUrl == null || !TextUtils.equals(Uri.parse(lastUrl).getHost(), Uri.parse(gameUrl).getHost())) {
					// The hosts are compared after parsing, so a lastUrl on the game URL's host
					// passes even when its path differs. A null lastUrl, before any page has been
					// reported, returns here.
					return;
				}
				MyApplication.getInstance().navigate(activity, url, new NavigationCallback() {
					
					@Override
					public void onPayFinish(boolean succeed, int code, String result, String orderno) {
					}
				});
			}
		}

		@Override
		public void a(j eventHandler) {
			// history is recreated on every call, so URLs from an earlier view do not reach the
			// Back logic.
			history = new ArrayList<String>();
			appView = io.dcloud.feature.a.b.a_2.a(activity, gameUrl, "",
					new ac() {

						@Override
						public Object onCallBack(int type, Object arg1) {
							switch (type) {

							case 0:// 返回数据，url
								// previousUrl is copied before lastUrl is overwritten. After
								// reports A and then B, previousUrl is A and lastUrl is B. An
								// empty lastUrl leaves previousUrl as it was.
								if (!TextUtils.isEmpty(lastUrl)) {
									previousUrl = new String(lastUrl);
								}
								// A start-page URL or the exact game URL resets both the list and
								// the WebView's back stack and then becomes the first entry. For
								// example, reports of index, level1 and level2 give [index,
								// level1, level2], and a later index shrinks the list to [index].
								if(arg1.toString().contains(START_PAGE_MARKER) || gameUrl.equals(arg1.toString())){
									//清空历史纪录
									history.clear();
									appView.p().clearHistory();
								}
								history.add(arg1.toString());
								lastUrl = arg1.toString();
								// This check runs after the URL is recorded. The relaunch is
								// posted 500 ms later on the current thread's looper, while this
								// activity finishes at once.
								if(arg1.toString().contains(LOGIN_PAGE_MARKER)){
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											SDK_WebView_Accelerated_2.start(activity, gameUrl, cookie);
										}
									}, 500);
									
									activity.finish();
								}
								break;
							// Type -1 brings a separate ab in arg1, whose i().g() view is made
							// invisible before the static a call. Type 1 makes appView's i().g()
							// view visible again. Other types do nothing, and every type returns
							// null.
							case -1:
								((ab) arg1).i().g().setVisibility(View.INVISIBLE);
								io.dcloud.feature.a.b.a_2.a(container, (ab) arg1);
								break;
							case 1:
								appView.i().g()
										.setVisibility(View.VISIBLE);
								break;
							}
							return null;
						}
					});
			
			// webview and webView are the same object from appView.p(). The key listener below
			// captures the local webview.
			WebView webview = appView.p();
			webview.clearCache(true);
			webView = appView.p();

			// 启用 JavaScript
			webView.getSettings().setJavaScriptEnabled(true);
			//ua
			String userAgent = webview.getSettings().getUserAgentString();
			// The tag is appended only when the agent does not already contain it, so a repeated
			// call adds no second copy.
			if(!userAgent.contains(" gamebox")){
				userAgent += " gamebox";
			}
			webview.getSettings().setUserAgentString(userAgent);

			webview.addJavascriptInterface(new BackJsInterface(activity), "gamesdk");
			webview.addJavascriptInterface(new PayJsInterface(activity), "paysdk");
			
			webview.setOnKeyListener(new View.OnKeyListener() {
						
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumed = false;
					// Only the key-down of Back is handled here. Its key-up and every other key
					// return false and pass on to the next handler.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						
						// The flag means Back should ask to quit rather than navigate. It is set
						// when the WebView has no back entry, when the current or previous URL is
						// the start page or the game URL, or when the history scan finds such a
						// URL.
						boolean has_checkout_flag = false;
						if(!webview.canGoBack()){//原生的回退
							has_checkout_flag = true;
						}else if(lastUrl !=null && lastUrl.contains(START_PAGE_MARKER)){
							has_checkout_flag = true;
						}else if(gameUrl.equals(lastUrl)){//点击进入游戏，但是回退页没有清空
							has_checkout_flag = true;
						}else if(previousUrl !=null && previousUrl.contains(START_PAGE_MARKER)){
							has_checkout_flag = true;
						}else if(gameUrl.equals(previousUrl)){//在游戏中点击，已进入游戏
							has_checkout_flag = true;
						}else if(history != null){
							// The scan runs from newest to oldest. A start or game URL found
							// before any pay or alipay.com URL sets the flag, while a pay URL
							// found first stops the scan with the flag unset. For [index, shop,
							// pay, confirm], confirm is checked, then pay stops the scan, so Back
							// goes back.
							for (int i = history.size()-1; i >=0; i--) {
								String t_url = history.get(i);
								if(t_url.contains(START_PAGE_MARKER) || gameUrl.equals(t_url)){
									has_checkout_flag = true;
									break;
								}else if(t_url.contains(PAY_PAGE_MARKER) || t_url.contains("alipay.com")){
									break;
								}
							}
						}
						
						// goBack consumes the key. Otherwise a second qualifying press within 3000
						// ms of the press that showed the toast finishes the activity, and a
						// slower press resets the timer and shows the toast again.
						// lastBackPressTime starts at 0, so the first press always shows the
						// toast.
						if(!has_checkout_flag){
							webview.goBack();
							consumed = true;
						}else{
							long currentBackPressTime = System.currentTimeMillis();
							if (currentBackPressTime - lastBackPressTime < 3000) {
								activity.finish();
							} else {
								lastBackPressTime = currentBackPressTime;
								Toast.makeText(activity, R.string.press_again_to_quit_game, Toast.LENGTH_SHORT).show();
							}
							consumed = true;
						}
					}
					return consumed;
				}
			});
		}

		@Override
		public boolean a() {
			return false;
		}

		@Override
		public void b(j eventHandler) {
			// If the first static a call throws, the no-argument a is skipped. Either exception is
			// printed and swallowed.
			try {
				io.dcloud.feature.a.b.a_2.a(eventHandler);
				io.dcloud.feature.a.b.a_2.a();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
