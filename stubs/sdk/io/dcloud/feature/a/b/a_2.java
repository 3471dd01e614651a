package io.dcloud.feature.a.b;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.a.ab;
import io.dcloud.common.a.ac;
import io.dcloud.common.a.j;
import io.dcloud.common.a.w;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the DCloud 5+ SDK class SDK under its shrunk name io.dcloud.feature.a.b.a_2, as
 * the app calls it: a(j) = initSDK, a() = requestAllFeature, a(Activity,url,appid,listener)
 * = createWebview, a(ViewGroup, ab) = attach, c() = the running app (its a(w, type) =
 * registerSysEventListener); a_3 = IntegratedMode. A plain stand-in over a real
 * android.webkit.WebView: createWebview makes the WebView, then (after the caller returns)
 * reports -1 ready and loads the url; the page's start and finish are reported as 0 and 1.
 */
public class a_2 {

    public enum a_3 {
        WEBAPP, WEBVIEW
    }

    /** The running app: keeps the system-event listeners that EntryProxy hands events to. */
    public static class App {
        final List<w> listeners = new ArrayList<w>();
        final List<w.a_2> types = new ArrayList<w.a_2>();

        public void a(w listener, w.a_2 type) {
            listeners.add(listener);
            types.add(type);
        }

        public boolean dispatch(w.a_2 type, Object args) {
            boolean consumed = false;
            for (int i = 0; i < listeners.size(); i++) {
                if (types.get(i) == type) {
                    consumed |= listeners.get(i).onExecute(type, args);
                }
            }
            return consumed;
        }
    }

    private static final App app = new App();

    public static void a(j core) {
    }

    public static void a() {
    }

    public static App c() {
        return app;
    }

    public static ab a(Activity activity, final String url, String appid, final ac listener) {
        final WebView webView = new WebView(activity);
        final ab webview = new ab() {
            @Override
            public WebView p() {
                return webView;
            }

            @Override
            public FrameView i() {
                return new FrameView() {
                    @Override
                    public View g() {
                        return webView;
                    }
                };
            }

            @Override
            public void a(ViewGroup rootView) {
            }
        };
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                listener.onCallBack(0, pageUrl);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                listener.onCallBack(1, pageUrl);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCallBack(-1, webview);
                webView.loadUrl(url);
            }
        });
        return webview;
    }

    public static void a(ViewGroup container, ab webview) {
        View view = webview.i().g();
        if (view.getParent() == null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
