package io.dcloud.common.a;

/*
 * Stand-in for the DCloud 5+ SDK interface IWebviewStateListener under its shrunk name
 * io.dcloud.common.a.ac. Types reported: -1 webview ready (arg the ab), 0 page started
 * (arg the url), 1 page finished (arg the url).
 */
public interface ac {
    Object onCallBack(int type, Object arg);
}
