package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.a.j;
import io.dcloud.common.a.w;
import io.dcloud.feature.a.b.a_2;

/*
 * Stand-in for the DCloud 5+ SDK class io.dcloud.EntryProxy: init keeps the core listener;
 * onCreate reports the core ready (b) and then initialised (a), where the app makes its
 * WebView through io.dcloud.feature.a.b.a_2; activity events go to the listeners registered
 * on a_2.c(); the other lifecycle calls do nothing.
 */
public class EntryProxy {

    private final j.a_2 listener;
    private final j core = new j() {
    };

    private EntryProxy(j.a_2 listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, j.a_2 listener) {
        return new EntryProxy(listener);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, a_2.a_3 mode, Object splashView) {
        listener.b(core);
        listener.a(core);
    }

    public boolean onActivityExecute(Activity activity, w.a_2 eventType, Object args) {
        return a_2.c().dispatch(eventType, args);
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }
}
