package org.egret.egretruntimelauncher.config;

import android.content.Context;

/*
 * Stand-in for the Egret runtime launcher class org.egret.egretruntimelauncher.config.GameConfiguration:
 * the game to start in GamePlayActivity.
 */
public class GameConfiguration {
    private static GameConfiguration instance;
    private String gameId;
    private String gameUrl;
    private String spId;
    private String nestMode;
    private String coopMode;
    private String screenOrientation;

    public static synchronized GameConfiguration getInstance(Context context) {
        if (instance == null) {
            instance = new GameConfiguration();
        }
        return instance;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public void setNestMode(String nestMode) {
        this.nestMode = nestMode;
    }

    public void setCoopMode(String coopMode) {
        this.coopMode = coopMode;
    }

    public void setScreenOrientation(String screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }
}
