/*
 * Shows one URL from the launching intent in a WebView, under a custom action bar with back,
 * title, refresh and a load progress bar. onCreate reads the URL and title and finishes at once if
 * the URL is empty. Otherwise it builds the bar, configures the WebView and loads the page after
 * replacing its cookies with those from HttpClient. The WebViewClient records each started page in
 * pageUrl and pushes cookies again before navigating within the starting host. It turns
 * host-lookup, connect and timeout errors into the empty view with a reload button. A JavaScript
 * object named gamesdk lets pages on that host start games, and the back key walks web history
 * before closing the screen.
 */
package com.brilazo.youlaohu.h5gamebox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.GameLauncher;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

import java.lang.reflect.InvocationTargetException;

public class WebViewActivity extends BaseActivity {
    /**
     * 承载URL的Intent参数名
     */
    public static String extraUrl = "EXTRA_URL";
    private final String tag = "WebViewActivity";
    private WebView webView;
    private View loadingView;
    private TextView emptyText;
    private Button reloadButton;
    private View emptyView;
    private ProgressBar progressBar;
    private Context context;
    /**
     * The starting URL from the intent; refresh and reload always return to it, and isOnOwnHost
     * accepts only its host.
     */
    private String url;
    /**
     * URL of the page most recently started, as reported by onPageStarted; the bridge reads it to
     * check the host of the calling page.
     */
    private String pageUrl;
    private boolean cookieEnabled;
    private ViewGroup rootLayout;
    /**
     * The caller's title; when it is empty, the first page title received replaces it.
     */
    private String title = "";
    /**
     * Set by onReceivedError for lookup, connect and timeout failures so onPageFinished leaves the
     * empty view showing; each reload clears it.
     */
    private boolean loadError = false;

    /**
     * Always passes _iscookie as false; a null or empty url makes the started screen finish
     * straight away.
     */
    public static void start(Activity activity, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra(extraUrl, url);
        intent.putExtra("_iscookie", false);
        intent.putExtra("_title", title);
        activity.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeExpiredCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Fills the support action bar with a custom view: a back arrow that finishes, the title, a
     * refresh icon and a progress bar. When getSupportActionBar returns null, nothing is set up
     * and progressBar stays null. The display options call with 16 replaces the earlier flags with
     * the custom-view flag alone.
     */
    private void setupActionBar() {
        final android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            // DISPLAY_SHOW_CUSTOM
            supportActionBar.setDisplayOptions(16);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View customView = inflater.inflate(R.layout.actionbar_custom_web_progress_view, null);
            supportActionBar.setCustomView(customView, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final View homeBack = customView.findViewById(R.id.home_back);

            final ImageView ic_back = (ImageView) customView.findViewById(R.id.iv_back);
            // Both icons are drawn 24dp square, converted to pixels.
            int size = AppUtils.dpToPx(context, 24.0F);
            int lightToolbarTitleColor = context.getResources().getColor(R.color.toolbar_title_color_light);
            PictureDrawables.setPictureToView(context, ic_back, R.raw.ic_back_topbar_24px, Color.BLACK, lightToolbarTitleColor, size, size);

            homeBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            final TextView titleView = (TextView) customView.findViewById(R.id.title);
            titleView.setText(title);


            final View actionView = customView.findViewById(R.id.view_action);
            actionView.setVisibility(View.VISIBLE);
            actionView.findViewById(R.id.tv_action_title).setVisibility(View.GONE);
            final ImageView iv_refresh = (ImageView) actionView.findViewById(R.id.iv_action_icon);
            PictureDrawables.setPictureToView(this, iv_refresh, R.raw.ic_refresh_24px, Color.BLACK, lightToolbarTitleColor, size, size);
            iv_refresh.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh returns to the starting url, not the page now shown, after clearing
                    // history and pushing the current HttpClient cookies.
                    webView.clearHistory();
                    syncCookies(url, HttpClient.getCookieText(context));
                    webView.loadUrl(url);
                    loadError = false;
                    emptyView.setVisibility(View.GONE);
                }
            });

            progressBar = (ProgressBar) customView.findViewById(R.id.progress);
        }
    }

    /**
     * Reload also shows the loading overlay, which onPageFinished hides again.
     */
    private void setupListeners() {

        webView.setDownloadListener(new DownloadHandler());
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                syncCookies(url, HttpClient.getCookieText(context));
                webView.loadUrl(url);
                loadError = false;
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs before the first loadUrl in initViews, so JavaScript, DOM storage and the bridge are in
     * place for the first page.
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        // Every page in this WebView can see the gamesdk object; JsBridge checks the host itself
        // before acting.
        webView.addJavascriptInterface(new JsBridge(this), "gamesdk");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // progressBar is null when the action bar was missing. Values 0 to 99 show the bar
                // on a 0 to 100 scale, so 40 fills 40 percent, and 100 hides it.
                if (progressBar != null) {
                    if (newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(100);
                        progressBar.setProgress(newProgress);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                // Fills only a missing caller title, and only once: after the first title arrives,
                // title is non-empty and later titles are ignored.
                if (TextUtils.isEmpty(title)) {
                    title = t;
                    TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title);
                    titleView.setText(title);
                }
            }
        });

        webSettings.setDomStorageEnabled(true);

    }


    /**
     * emptyView must be found before its reload button and text, and the WebView is configured
     * before the first load.
     */
    void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty_view);
        reloadButton = (Button) emptyView.findViewById(R.id.btn_reload);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_view);
        rootLayout = (ViewGroup) findViewById(R.id.relative_layout);

        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        setupWebView();
        // Clearing first leaves only HttpClient's cookies, written for the starting url, in the
        // WebView.
        clearCookies(context);
        syncCookies(url, HttpClient.getCookieText(context));
        webView.loadUrl(url);
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 覆盖User-Agent属性
        String userAgent = webView.getSettings().getUserAgentString() + " gamebox";
        // Appends a space and gamebox to the default agent string rather than replacing it.
        webView.getSettings().setUserAgentString(userAgent);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Hides both indicators whether or not the load failed; loadError alone decides
                // the empty view.
                loadingView.setVisibility(View.GONE);
                // 如果没错误，隐藏emptyView
                if (!loadError) {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Tracks the current page so JsBridge can check the host of whichever page is
                // calling it.
                pageUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only host lookup, connect and timeout errors show the empty view; any other code
                // clears loadError, hides the view and defers to the default handling.
                switch (errorCode) {
                    case ERROR_HOST_LOOKUP:
                    case ERROR_CONNECT:
                        emptyText.setText(R.string.no_network);
                        emptyView.setVisibility(View.VISIBLE);
                        loadError = true;
                        break;
                    case ERROR_TIMEOUT:
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.net_time_out);
                        loadError = true;
                        break;
                    default:
                        loadError = false;
                        emptyView.setVisibility(View.GONE);
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        break;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Cookies are written only for URLs on the starting host; returning the default
                // result lets the WebView load the URL itself.
                if (isOnOwnHost(url)) {
                    syncCookies(url, HttpClient.getCookieText(context));
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


    }

    /**
     * Whether the page is on the host of the url this screen opened, the only host given the
     * session cookies and the bridge.
     */
    boolean isOnOwnHost(String pageUrl) {
        // Compares hosts only, so a page on the same host with another path, query or scheme
        // passes, while a null pageUrl, as before any page has started, fails.
        return pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }

    /**
     * Splits cookieText on semicolons and stores each non-empty piece as a cookie for url, then
     * syncs. For example, a=1;b=2; sets a=1 and b=2, and the empty piece after the last semicolon
     * is skipped. Null or empty text returns without touching the CookieManager.
     */
    void syncCookies(String url, String cookieText) {
        if (TextUtils.isEmpty(cookieText)) {
            return;
        }
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
        if (!TextUtils.isEmpty(cookieText)) {
            cookieManager.setAcceptCookie(true);
            String[] split = cookieText.split(";");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    cookieManager.setCookie(url, split[i]);
                }
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The URL is read before super.onCreate so the empty case can finish without building any
        // UI.
        url = getIntent().getStringExtra(extraUrl);
        if (TextUtils.isEmpty(url)) {
            // 即使立即结束也必须调用super.onCreate
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // context is set here, before setupActionBar and initViews use it.
        context = this;
        cookieEnabled = getIntent().getBooleanExtra("_iscookie", false);
        title = getIntent().getStringExtra("_title");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate finished early on an empty URL. The page is blanked and
        // history and form data cleared before destroy, all before BaseActivity's cleanup in
        // super.onDestroy.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearFormData();
            webView.destroy();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the web history; only when there is nothing to go back to does the activity
        // handle the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The WebView's onPause is reached three ways: by reflection on its runtime class,
            // directly, and by reflection through android.webkit.WebView. Any listed exception,
            // including a NullPointerException from a null webView, is printed and the rest of the
            // block is skipped.
            webView.getClass().getMethod("onPause")
                    .invoke(webView, (Object[]) null);
            webView.onPause();
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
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
            // Same three routes and same catch list for onResume, run after super.onResume.
            webView.getClass().getMethod("onResume")
                    .invoke(webView, (Object[]) null);
            webView.onResume();
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);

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

        // Stops any page still loading once the screen is no longer visible.
        webView.stopLoading();
    }

    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to the system as an ACTION_VIEW intent for the URL; user agent,
            // disposition, MIME type and length are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Its JavascriptInterface methods are what pages call on gamesdk; startGame launches through
     * the outer context rather than the stored activity.
     */
    class JsBridge {

        Activity activity;

        public JsBridge(Activity activity) {
            super();
            this.activity = activity;
        }

        @JavascriptInterface
        public void startGame(String gameId, String url, String isHorizontal) {
            // Calls made while the current page is on another host, or before any page has
            // started, are dropped without notice.
            if (!isOnOwnHost(pageUrl)) {
                return;
            }
            // A gameId of -1 launches by URL alone; any other id is passed with the URL and a flag
            // that is true only when isHorizontal is exactly portrait.
            if ("-1".equals(gameId)) {
                GameLauncher.launch(context, url);
            } else {
                GameLauncher.launch(context, true, gameId, url, "portrait".equals(isHorizontal));
            }
        }
    }
}
