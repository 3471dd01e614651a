/*
 * Checks that SDK_WebApp, once set up, fills its container with a WebView that loads the server's
 * base URL, and that the server's home page links to a game.
 */
package com.brilazo.youlaohu.h5gamebox.push;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.integrate.SDK_WebApp;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web-app screen: its runtime calls its listener back, which opens the page in its container. */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    @Test
    public void theWebAppScreenStartsAndItsListenerOpensThePageInItsContainer() throws Exception {
        ApiServer.start();
        SDK_WebApp activity = Robolectric.buildActivity(SDK_WebApp.class).setup().get();
        // The container is taken as the first child of the content view.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView is added only when the listener is called back after setup, so the child
        // count is polled.
        assertTrue(Screens.waitFor(() -> container.getChildCount() == 1, 5000));
        // The shadow records the last URL passed to loadUrl.
        assertEquals(ApiUrls.baseUrl, shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
        // Fetches the home page over real HTTP; the \A delimiter makes next() return the whole
        // stream as one token.
        Scanner home = new Scanner(new URL(ApiUrls.baseUrl).openStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(home.next().contains("<a href=\"" + ApiUrls.baseUrl + "h5/xingxing/\">星星消除</a>"));
    }
}
