/*
 * Decides how a game is opened. Every launch path first requires a network connection. It then
 * either shows a GameTipDialog when no account is logged in, starts an H5 game in
 * SDK_WebView_Accelerated, or fills the shared GameConfiguration and opens GamePlayActivity for a
 * native game. The three launch overloads differ in input (a GameInfo, a bare URL or explicit
 * fields) and in the order of their checks. Only the GameInfo overload lets accelerated games skip
 * the login check, and only the GameInfo and URL overloads wipe WebView cookies before starting;
 * native starts all go through startGamePlay.
 */
package com.brilazo.youlaohu.h5gamebox;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.dialog.GameTipDialog;
import com.brilazo.youlaohu.h5gamebox.integrate.SDK_WebView_Accelerated;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import static com.brilazo.youlaohu.h5gamebox.account.util.AppUtils.isNetworkAvailable;

import org.egret.egretruntimelauncher.GamePlayActivity;
import org.egret.egretruntimelauncher.config.GameConfiguration;

/**
 * Game launch helper.
 */
public class GameLauncher {

    // 启动游戏
    public static void launch(Context context, GameInfo game) {
        // The network check comes before everything else, so an offline device only gets a toast
        // and no dialog or launch happens.
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // 加速启动
        if (game.isAccelerated()) {
            // Accelerated games bypass both the login check and the cookie wipe below; the WebView
            // starts with whatever HttpClient.getCookieText returns.
            SDK_WebView_Accelerated.start(context, game.getUrl(),
                    HttpClient.getCookieText(context));
            return;
        }

        // When nobody is logged in, the dialog is handed the whole GameInfo and nothing is
        // launched from here.
        if (!AccountManager.isLoggedIn(context)) {
            GameTipDialog dialog = new GameTipDialog(context, game);
            dialog.show();
            return;
        }

        if (!game.isNativeGame()) {
            // CookieSyncManager.createInstance has to run before sync(); removing all cookies and
            // syncing empties the WebView cookie store before the H5 game starts, so no cookies
            // from an earlier WebView session remain.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            SDK_WebView_Accelerated.start(context, game.getUrl(),
                    HttpClient.getCookieText(context));
            return;
        }

        // Native games use gameId and nativeUrl rather than getUrl(), together with the portrait
        // flag.
        String gameId = game.getGameId();
        String gameUrl = game.getNativeUrl();
        boolean portrait = game.isPortrait();
        startGamePlay(context, gameId, gameUrl, portrait);
    }

    /**
     * 启动H5游戏<br/>
     * 自动判断登录状态、网络状态，登录了就开始启动游戏,没有登录就弹框提醒登录
     *
     * @param context
     * @param gameUrl 游戏地址
     */
    public static void launch(Context context, String gameUrl) {
        // This runs before the URL check, so an empty URL on an offline device yields the toast,
        // not an exception.
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty or null URL throws NullPointerException, so callers get an exception rather
        // than a toast for a missing address.
        if (TextUtils.isEmpty(gameUrl)) {
            throw new NullPointerException("游戏地址不能为空");
        }
        // 启动游戏流程
        if (!AccountManager.isLoggedIn(context)) {
            // 显示提示对话框
            GameTipDialog dialog = new GameTipDialog(context, gameUrl);
            dialog.show();
        } else {
            // 直接启动
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            SDK_WebView_Accelerated.start(context, gameUrl, HttpClient.getCookieText(context));
        }
    }

    /**
     * 智能启动游戏(H5游戏，原生游戏都可以正常启动)<br/>
     * 自动判断登录状态、网络状态，登录了就开始启动游戏,没有登录就弹框提醒登录
     *
     * @param context
     * @param isNative 是否是原生游戏
     * @param gameId 游戏ID (原生游戏必选)
     * @param gameUrl 游戏地址 (H5游戏必选,原生游戏必选)
     * @param isPortrait 原生游戏是否是竖屏显示,竖屏传入true，横屏传入false
     */
    public static void launch(Context context, boolean isNative, String gameId, String gameUrl,
            boolean isPortrait) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only gameUrl is validated; a null gameId for a native game passes straight through to
        // GameConfiguration.
        if (TextUtils.isEmpty(gameUrl)) {
            throw new NullPointerException("游戏地址不能为空");
        }
        // 启动游戏流程
        if (!AccountManager.isLoggedIn(context)) {
            // 显示提示对话框
            GameTipDialog dialog = new GameTipDialog(context, isNative, gameId, gameUrl, isPortrait);
            dialog.show();
        } else {
            // Unlike the other two overloads, this H5 branch starts the WebView without first
            // clearing CookieManager cookies.
            if (!isNative) { //H5游戏
                SDK_WebView_Accelerated.start(context, gameUrl, HttpClient.getCookieText(context));
            } else { //原生游戏
                startGamePlay(context, gameId, gameUrl, isPortrait);
            }
        }
    }

    /**
     * Fills the GameConfiguration instance with the launch parameters and only then starts
     * GamePlayActivity. isPortrait true maps to the string "portrait" and false to "landscape".
     */
    private static void startGamePlay(Context context, String gameId, String gameUrl,
            boolean isPortrait) {
        GameConfiguration gameConfiguration = GameConfiguration.getInstance(context);
        String screenOrientation;
        if (isPortrait) {
            screenOrientation = "portrait";
        } else {
            screenOrientation = "landscape";
        }
        gameConfiguration.setGameId(gameId);
        gameConfiguration.setGameUrl(gameUrl);
        gameConfiguration.setSpId("YOUR_EGRET_SP_ID");
        gameConfiguration.setNestMode("2");
        gameConfiguration.setCoopMode("cps");
        gameConfiguration.setScreenOrientation(screenOrientation);
        // HttpClient.asyncCookie receives the same game URL just before the activity is started.
        HttpClient.asyncCookie(context, gameUrl);
        context.startActivity(new Intent(context, GamePlayActivity.class));
    }
}
