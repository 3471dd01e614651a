package org.egret.egretruntimelauncher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.egret.egretruntimelauncher.config.GameConfiguration;

/*
 * Stand-in for the Egret runtime launcher activity org.egret.egretruntimelauncher.GamePlayActivity:
 * a plain WebView activity that shows the configured game URL in the configured orientation.
 */
public class GamePlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameConfiguration config = GameConfiguration.getInstance(this);
        setRequestedOrientation("landscape".equals(config.getScreenOrientation())
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (config.getGameUrl() != null) {
            webView.loadUrl(config.getGameUrl());
        }
    }
}
