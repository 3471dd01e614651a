/*
 * Drives the app's H5 game screens under Robolectric against the stub API server that the base
 * class starts before each test. It checks four things: that a game page loads with the signed-in
 * session, that the page's gamesdk JavaScript interface starts and leaves games, that pages on
 * another host get neither the cookie nor games, and that a notice page recovers from a load
 * error. Robolectric records started activities instead of launching them, so each test builds the
 * started screen itself from its intent or through Screens.open. The private helpers find the
 * WebView in a window, call a bridge method by reflection as page script would, and deliver the
 * back key.
 */
package com.brilazo.youlaohu.h5gamebox.games;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.activity.GameWebViewActivity;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.RankFragment;
import com.brilazo.youlaohu.h5gamebox.integrate.SDK_WebView_Accelerated;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;

import org.egret.egretruntimelauncher.GamePlayActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing: an H5 game's page, the web pages, and the games they start. */
public class GamePlayTest extends GameScreens {

    /**
     * Depth-first search that returns the first WebView in child order under root, or null if
     * there is none.
     */
    private WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        // The instanceof test sits in the loop condition, so a leaf view that is not a WebView
        // ends the loop at once and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls a method of the JS interface that the page reaches under the name. */
    private void callJs(WebView view, String name, String method, String... args) throws Exception {
        // The bridge is the object the activity registered with addJavascriptInterface under that
        // name; the shadow keeps it so the test can call it directly.
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        // Only two signatures are looked up: no parameters (goback) or three Strings (startGame's
        // id, url and orientation).
        Method m = bridge.getClass().getMethod(method, args.length == 0 ? new Class[0] : new Class[]{String.class, String.class, String.class});
        // getMethod finds only public methods, but invoke can still fail if the bridge's class
        // itself is not public; setAccessible lets the call through either way.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    /** The back key as the focused page gets it (Robolectric's WebView hands keys to no listener). */
    private void back(WebView view) {
        // Reads the listener that setOnKeyListener stored in View's private ListenerInfo, because
        // the shadow never dispatches keys to it.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aGuestStartsAnH5GameFromTheRankTabWhosePageHasTheSessionReachesGobackAndLeavesAtTheSecondBack() throws Exception {
        Screens.newDevice();
        MainActivity main = main();
        // Leads to the rank tab; its fragment is then found among those attached to the main
        // screen.
        main.findViewById(R.id.tab_rank).performClick();
        RankFragment rank = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last RankFragment in the list; rank stays null if none is attached.
            rank = f instanceof RankFragment ? (RankFragment) f : rank;
        }
        final View tab = rank.getView();
        // The list is filled from the server asynchronously, so the test polls until at least two
        // rows are laid out.
        assertTrue(Screens.waitFor(() -> tab.findViewById(R.id.listview) != null
                && ((RecyclerView) tab.findViewById(R.id.listview)).getChildCount() > 1, 10000));
        RecyclerView list = tab.findViewById(R.id.listview);
        withText(list.getChildAt(0), "开始游戏").performClick();
        // Starting a game while signed out shows a login dialog; its guest button signs up a
        // guest, which the next line waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_tourist_login).performClick();
        assertTrue(Screens.waitFor(() -> AccountManager.isLoggedIn(app), 10000));
        // Runs the work posted to the main looper after login, including the start of the game
        // screen.
        ShadowLooper.idleMainLooper();

        Intent intent = Screens.nextStarted(SDK_WebView_Accelerated.class);
        String url = intent.getStringExtra("gameurl");
        // The started intent carries the game URL under "gameurl"; building the activity from it
        // is what actually opens the game.
        SDK_WebView_Accelerated game = Robolectric.buildActivity(SDK_WebView_Accelerated.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The activity's layout holds no id for the page, so the WebView is found by walking the
        // decor view.
        WebView page = webView(game.getWindow().getDecorView());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString().endsWith(" gamebox"));
        String cookie = CookieManager.getInstance().getCookie(url);
        // Takes the first name=value pair of the app's cookie text (everything before the first
        // ';', trimmed) and expects the page's cookie for the game URL to carry it.
        assertTrue(cookie.contains(HttpClient.getCookieText(app).split(";")[0].trim()));
        // Fetches the game page with that cookie outside the WebView; a 200 shows the server
        // accepts the session the page was given.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", cookie);
        assertEquals(200, c.getResponseCode());
        // The regex drops everything through "/h5/" and a trailing slash, so baseUrl +
        // "h5/renzhe/" becomes "renzhe", which must appear in the user's game records.
        assertTrue(post("app/record/game/", "page=1").contains(url.replaceAll(".*/h5/|/$", "")));

        // Calling goback from page script finishes the game screen at once, with no confirmation.
        callJs(page, "gamesdk", "goback");
        assertTrue(game.isFinishing());

        // A fresh instance from the same intent, so the back-key behaviour is checked on a screen
        // that goback has not touched.
        SDK_WebView_Accelerated again = Robolectric.buildActivity(SDK_WebView_Accelerated.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        page = webView(again.getWindow().getDecorView());
        // The first back only warns with a toast and keeps the screen open.
        back(page);
        ShadowLooper.idleMainLooper();
        assertFalse(again.isFinishing());
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        // The second back finishes the screen.
        back(page);
        assertTrue(again.isFinishing());
    }

    @Test
    public void theGamePageStaysOpenUntilALoginPageAndAPushedOrJsStartGameWithPortraitStartsInPortrait() throws Exception {
        // Signs in a new guest first, so the page has a session.
        newGuest();
        String url = ApiUrls.baseUrl + "h5/renzhe/";
        Intent intent = new Intent(app, GameWebViewActivity.class).putExtra(GameWebViewActivity.urlExtraKey, url);
        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class, intent).setup().get();
        WebView page = game.findViewById(R.id.webview);
        // A page start on the game's own URL must not close the screen; only the login URL at the
        // end does.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        assertFalse(game.isFinishing());
        // Finishing the load hides the loading view.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.GONE, game.findViewById(R.id.loading).getVisibility());

        // startGame's third argument picks the orientation that the started GamePlayActivity
        // requests; the two calls check portrait and landscape.
        callJs(page, "gamesdk", "startGame", "7", url, "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Screens.open(GamePlayActivity.class).getRequestedOrientation());
        callJs(page, "gamesdk", "startGame", "7", url, "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Screens.open(GamePlayActivity.class).getRequestedOrientation());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.extraUrl, url)).setup().get();
        WebView webPage = web.findViewById(R.id.webview);
        shadowOf(webPage).getWebViewClient().onPageStarted(webPage, url, null);
        // WebViewActivity registers the same gamesdk interface, and its startGame honours
        // orientation the same way.
        callJs(webPage, "gamesdk", "startGame", "7", url, "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Screens.open(GamePlayActivity.class).getRequestedOrientation());

        // A pushed target "play_game" carries the game in one string, "egret;7;<url>;portrait",
        // with the same id, URL and orientation that startGame receives as arguments.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("target", "play_game").putExtra("url", "egret;7;" + url + ";portrait")).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Screens.open(GamePlayActivity.class).getRequestedOrientation());

        // Once the page starts loading the server's login URL, the game screen finishes.
        shadowOf(page).getWebViewClient().onPageStarted(page, ApiUrls.baseUrl + "login/", null);
        assertTrue(game.isFinishing());
    }

    @Test
    public void aPageOnAnotherHostGetsNoSessionCookieAndStartsNoGame() throws Exception {
        newGuest();
        String url = ApiUrls.baseUrl + "h5/renzhe/";
        String elsewhere = "http://elsewhere.test/game/";
        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class,
                new Intent(app, GameWebViewActivity.class).putExtra(GameWebViewActivity.urlExtraKey, url)).setup().get();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.extraUrl, url)).setup().get();
        // The same checks run on both screens that host game pages.
        for (WebView page : new WebView[]{game.findViewById(R.id.webview), web.findViewById(R.id.webview)}) {
            // Navigating to a host other than the API server's must not place the session cookie
            // for that host.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, elsewhere);
            assertNull(CookieManager.getInstance().getCookie(elsewhere));
            shadowOf(page).getWebViewClient().onPageStarted(page, elsewhere, null);
            // Drains the intents recorded so far, so the null check below sees only what the
            // startGame call starts.
            while (shadowApp.getNextStartedActivity() != null) {
                // the screens started before the page's call
            }
            // A startGame call from a page on another host starts no screen.
            callJs(page, "gamesdk", "startGame", "7", elsewhere, "portrait");
            assertNull(shadowApp.getNextStartedActivity());
        }
    }

    @Test
    public void theHomeBannersPageSlideOpensItsPageInTheWebScreen() throws Exception {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Clicks every banner page the pager has laid out; the first one's click opens the notice
        // page checked below.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        WebViewActivity web = Screens.open(WebViewActivity.class);
        WebView view = web.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(ApiUrls.baseUrl + "notice/1.html", url);
        // A connection error shows the empty view in place of the page.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "", url);
        assertEquals(View.VISIBLE, web.findViewById(R.id.empty_view).getVisibility());
        // The empty view's action button retries; the page finishing afterwards hides the empty
        // view again.
        web.findViewById(R.id.view_action).performClick();
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertEquals(View.GONE, web.findViewById(R.id.empty_view).getVisibility());
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // response body as one string.
        java.util.Scanner page = new java.util.Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(page.next().contains("<title>新版本上线公告</title>"));
    }
}
