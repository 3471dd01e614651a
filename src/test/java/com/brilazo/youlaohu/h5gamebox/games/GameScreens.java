package com.brilazo.youlaohu.h5gamebox.games;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.dialog.GuestLogin;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game screens' tests share: the main screen, the screens it starts, a fresh user. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameScreens {
    protected Application app;
    protected ShadowApplication shadowApp;

    @Before
    public void startServer() {
        ApiServer.start();
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** The main screen, once its home tab shows the server's games. */
    protected MainActivity main() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(main.findViewById(R.id.container)).contains("星星消除"), 20000));
        return main;
    }

    /** Waits until the view shows the text. */
    protected void see(View view, String text) throws Exception {
        assertTrue("shows " + text + ": " + Screens.texts(view), Screens.waitFor(() -> Screens.texts(view).contains(text), 10000));
    }

    /** The shown row of a list whose texts hold the text. */
    protected View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + Screens.texts(list));
    }

    /** The shown view under root with the text (a button, a cell). */
    protected View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with the text, or the nearest of its parents that takes taps (a row, a cell). */
    protected void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Signs in as a new guest (the app's own guest sign-up, from a device id of its own). */
    protected void newGuest() throws Exception {
        Screens.newDevice();
        new GuestLogin(app, null).register();
        assertTrue(Screens.waitFor(() -> AccountManager.isLoggedIn(app), 10000));
    }

    /** Posts a form to the server as the signed-in user; the reply's text. */
    protected String post(String path, String form) throws Exception {
        return Screens.post(path, form, HttpClient.getCookieText(app));
    }
}
