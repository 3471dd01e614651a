/*
 * Hosts an EntryProxy web app inside a plain Activity. onCreate builds the proxy around an empty
 * FrameLayout and makes that layout the content view. The other callbacks forward lifecycle, key,
 * menu, configuration, new-intent and activity-result events to the proxy. Every forwarding method
 * except onConfigurationChanged assumes proxy was set by onCreate, so onCreate must run first.
 */
package com.brilazo.youlaohu.h5gamebox.integrate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.FrameLayout;

import io.dcloud.EntryProxy;
import io.dcloud.common.a.w;

public class SDK_WebApp extends Activity {

    boolean visible = true;
    EntryProxy proxy = null;

    /**
     * Packs requestCode, resultCode and data into one Object array, in that order, for the proxy.
     * super is not called.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        proxy.onActivityExecute(SDK_WebApp.this, w.a_2.onActivityResult, new Object[] { requestCode,
                resultCode, data });

    }

    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Orientation is read from the current resources, not from newConfig. Any exception
            // here, including one thrown by super, is printed and swallowed.
            int orientation = getResources().getConfiguration().orientation;
            if (proxy != null) {
                proxy.onConfigurationChanged(SDK_WebApp.this, orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView below, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

        // proxy is null on every fresh instance, so this block runs once per activity object. It
        // passes the WEBAPP constant and a null extra argument.
        if (proxy == null) {

            FrameLayout container = new FrameLayout(this);

            // 初始化代理应用引擎
            proxy = EntryProxy.init(SDK_WebApp.this, new WebAppListener(this, container));

            // 初始化代理引擎运行参数
            proxy.onCreate(SDK_WebApp.this, savedInstanceState, io.dcloud.feature.a.b.a_2.a_3.WEBAPP, null);

            // 加载代理应用容器
            setContentView(container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return proxy.onActivityExecute(SDK_WebApp.this, w.a_2.onCreateOptionMenu, menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The proxy is told to stop only after the Activity's own onDestroy has run.
        proxy.onStop(SDK_WebApp.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the proxy reports the key as handled, true is returned; otherwise the normal Activity
        // handling decides. The long-press and key-up handlers follow the same rule.
        boolean ret = proxy.onActivityExecute(SDK_WebApp.this, w.a_2.onKeyDown, new Object[] { keyCode, event });
        return ret ? ret : super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = proxy
                .onActivityExecute(SDK_WebApp.this, w.a_2.onKeyLongPress, new Object[] { keyCode, event });
        return ret ? ret : super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = proxy.onActivityExecute(SDK_WebApp.this, w.a_2.onKeyUp, new Object[] { keyCode, event });
        return ret ? ret : super.onKeyUp(keyCode, event);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarding is skipped only when the flags equal exactly this three-flag combination. Any
        // extra or missing flag sends the intent on to the proxy.
        if (intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
            proxy.onNewIntent(SDK_WebApp.this, intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        proxy.onPause(SDK_WebApp.this);
    }

    public void onResume() {
        super.onResume();
        proxy.onResume(SDK_WebApp.this);
    }


}
