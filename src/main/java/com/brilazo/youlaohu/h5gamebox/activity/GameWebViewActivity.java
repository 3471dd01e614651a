/*
 * Shows a full-screen WebView that loads the URL passed in the launching Intent, using the session
 * cookies from HttpClient and a user agent ending in " gamebox". Cookies are cleared and then set
 * again before the first load. Later navigations to the same host get the cookies again. The
 * WebViewClient records each started page in lastUrl, previousUrl and history. The back-key
 * listener reads that state to choose between going back inside the page, returning to the start
 * URL, or quitting after a second press. Two JavaScript bridges, "gamesdk" and "paysdk", launch
 * games or payments, but only while the last started page is on the start URL's host.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.pay.provider.NavigationCallback;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏webview
 */
public class GameWebViewActivity extends Activity {

    /**
     * Set in initViews; onCreate leaves it null when the Intent carries no URL, which is why
     * onDestroy checks for null.
     */
    private WebView webView;
    private TextView emptyText;
    private Button reloadButton;
    private View loadingView;
    private View emptyView;

    /**
     * Start URL from the Intent extra; the host check, the back-key logic and the reload button
     * all compare against it.
     */
    private String url;
    /**
     * URL of the page whose load started most recently, written in onPageStarted; the bridges
     * check its host before acting.
     */
    private String lastUrl;
    /**
     * The page that was lastUrl before the current one started; it is copied before lastUrl is
     * overwritten.
     */
    private String previousUrl;

    /**
     * Every URL started since the last reset, oldest first; the list is cleared whenever the start
     * URL or a URL containing "index" begins to load.
     */
    private List<String> history;
    private ViewGroup rootLayout;

    private Context context;
    private final String tag = "GameWebViewActivity";

    /**
     * Intent extra key under which start() stores the URL and onCreate reads it back.
     */
    public static String urlExtraKey = "EXTRA_URL";
    /**
     * Time of the last back press that only showed the "press again" toast; 0 until the first such
     * press.
     */
    private long lastBackPressTime = 0;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClass(activity, GameWebViewActivity.class);
        intent.putExtra(urlExtraKey, url);
        activity.startActivity(intent);
    }

    /**
     * Removes session, expired and then all cookies, and syncs the change. initViews calls this
     * before setCookies, so the first page sees only the cookies HttpClient currently holds.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeExpiredCookie();
        // 清空所有Cookie
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Retry path: shows the loading view, applies the current cookies again and reloads the start
     * URL, not the page that failed.
     */
    private void bindReloadListener() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingView.setVisibility(View.VISIBLE);
                setCookies(url, HttpClient.getCookieText(context));
                webView.loadUrl(url);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Enables JavaScript and DOM storage and registers both bridges. initViews calls it before the
     * first loadUrl, so the first page can already reach "gamesdk" and "paysdk".
     */
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new GameJsBridge(this), "gamesdk");//游戏js通信方式
        webView.addJavascriptInterface(new PayJsBridge(this), "paysdk");//游戏支付的js通信方式
        webView.setWebChromeClient(new WebChromeClient() {
            //Do nothing
        });
        webSettings.setDomStorageEnabled(true);
    }

    void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty_view);
        reloadButton = (Button) emptyView.findViewById(R.id.btn_reload);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_view);

        rootLayout = (ViewGroup) findViewById(R.id.relative_layout);
        emptyView.setVisibility(View.GONE);

        // Context must already be assigned in onCreate, because clearCookies and
        // HttpClient.getCookieText use it here.
        configureWebSettings();
        clearCookies(context);
        setCookies(url, HttpClient.getCookieText(context));
        webView.loadUrl(url);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存

        // Appends " gamebox" to the stock user agent, for example "Mozilla/5.0 ..." becomes
        // "Mozilla/5.0 ... gamebox".
        String ua = webView.getSettings().getUserAgentString();
        ua = ua + " gamebox";
        webView.getSettings().setUserAgentString(ua);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // previousUrl must take the old lastUrl before lastUrl is replaced below; on the
                // first page lastUrl is still null and previousUrl stays unset.
                if (!TextUtils.isEmpty(lastUrl)) {
                    previousUrl = new String(lastUrl);
                }
                // Loading the start URL or an "index" page resets the Java list and the WebView's
                // own back stack, so back navigation never goes behind those pages.
                if (url.contains("index") || GameWebViewActivity.this.url.equals(url)) {
                    history.clear();
                    webView.clearHistory();
                }
                history.add(url);
                lastUrl = url;

                // Any page whose URL contains "login" closes the activity as soon as its load
                // starts.
                if (url.contains("login")) {
                    finish();
                    return;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Cookies are copied only onto URLs on the start URL's host. Links to other hosts
                // load without them, and super's result lets the WebView load the link itself.
                if (isOnGameHost(url)) {
                    setCookies(url, HttpClient.getCookieText(context));
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is handled; each check below can force needQuit, and
                // none can clear it again.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // needQuit starts true only when the WebView has no page to go back to.
                    boolean needQuit = !webView.canGoBack();

                    if (lastUrl != null && lastUrl.contains("index")) {
                        needQuit = true;
                    }

                    if (url.equals(lastUrl)) {//点返回键直接退出了
                        needQuit = true;
                    }

                    if (previousUrl != null && previousUrl.contains("index")) {
                        needQuit = true;
                    }

                    if (url.equals(previousUrl)) {//点返回键直接退出了
                        needQuit = true;
                    }

                    if (history != null && history.size() > 0) {
                        // Scans from the newest entry to the oldest. It stops with needQuit on an
                        // "index" URL or the start URL, and stops without changing needQuit on a
                        // "pay" or "alipay.com" URL. Example: [start, A] hits start at index 0 and
                        // quits; [start, payPage, B] stops at payPage.
                        for (int i = history.size() - 1; i >= 0; i--) {
                            String aUrl = history.get(i);
                            if (aUrl.contains("index") || url.equals(aUrl)) {//点返回退出了
                                needQuit = true;
                                break;
                            } else {
                                if (aUrl.contains("pay") || aUrl.contains("alipay.com")) {
                                    break;
                                }
                            }
                        }
                    }

                    if (!needQuit) {
                        // Leaving a payment page reloads the start URL and clears the back stack
                        // instead of stepping back into the payment flow.
                        if (lastUrl.contains("pay")) {
                            webView.loadUrl(url);
                            webView.clearHistory();
                        } else {
                            webView.goBack();
                        }
                    } else {
                        // A second press within 3000 ms closes the activity. For example, a press
                        // at 10000 ms shows the toast, and a press at 12000 ms (2000 ms later)
                        // finishes. A press at 14000 ms instead would show the toast again and
                        // restart the timer.
                        long nowTime = System.currentTimeMillis();
                        if (nowTime - lastBackPressTime < 3000) {//间隔小于3秒,直接退出
                            finish();
                        } else {
                            lastBackPressTime = nowTime;
                            Toast.makeText(context, R.string.press_again_to_quit_game, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning true consumes the key-down, so the default Activity back handling
                    // never runs for it.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Whether the page is on the game url's host, the only host given the session cookies and
     * the bridges.
     */
    boolean isOnGameHost(String pageUrl) {
        // Hosts are compared exactly, so a subdomain of the start host does not match; a null
        // pageUrl, as before any page has started, returns false.
        return pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }

    /**
     * 同步一下cookie
     */
    void setCookies(String url, String cookie) {
        // A null or empty cookie string does nothing. Otherwise the string is split on ';' and
        // each non-empty piece is set for the given URL, then synced.
        if (!TextUtils.isEmpty(cookie)) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.acceptCookie();
            if (!TextUtils.isEmpty(cookie)) {
                cookieManager.setAcceptCookie(true);
                String[] cookies = cookie.split(";");
                for (int i = 0; i < cookies.length; i++) {
                    String coo = cookies[i];
                    if (!TextUtils.isEmpty(coo)) {
                        cookieManager.setCookie(url, coo);
                    }
                }
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The URL is read before super.onCreate; without one the activity finishes at once and no
        // views or WebView are set up.
        url = getIntent().getStringExtra(urlExtraKey);
        if (!TextUtils.isEmpty(url)) {
            context = this;
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);//全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.game_webview_layout);

            history = new ArrayList<>();
            initViews();
            // Runs after initViews, because the listener uses reloadButton, which initViews looks
            // up.
            bindReloadListener();
        } else {
            super.onCreate(savedInstanceState);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page before destroy, then empties the root layout so the destroyed
            // WebView is detached from it.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
            rootLayout.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Errors from pausing the WebView are printed and swallowed, so onPause itself never
            // throws; the NullPointerException catch covers a missing webView.
            webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
            webView.onPause();
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes the WebView; as in onPause, every listed exception is printed and swallowed.
            webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            webView.onResume();
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load in progress whenever the activity is no longer visible.
        webView.stopLoading();
    }

    /**
     * 游戏交互的Java对象
     */
    class GameJsBridge {
        Activity activity;

        public GameJsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void goback() {
            // Lets the page close the activity; unlike startGame it has no host check.
            finish();
        }

        @JavascriptInterface
        public void startGame(String id, String url, String flag) {
            if (!isOnGameHost(lastUrl)) {
                return;
            }
            if ("-1".equals(id)) {
                GameLauncher.launch(context, url);
            } else {
                GameLauncher.launch(context, true, id, url, "portrait".equals(flag));
            }
        }
    }

    /**
     * 支付交互的Java对象
     */
    class PayJsBridge {
        Activity activity;

        public PayJsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void paywx(String data) {
            if (!isOnGameHost(lastUrl)) {
                return;
            }
            MyApplication.getInstance().navigate(activity, data, new NavigationCallback() {
                @Override
                public void onPayFinish(boolean success, int status, String desc, String data) {
                    //do nothing
                }
            });
        }
    }
}
