package com.brilazo.youlaohu.h5gamebox.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import cz.msebera.android.httpclient.cookie.Cookie;

import static org.junit.Assert.assertTrue;

/** What the account tests share: users made on the server as its clients make them, typing into
 * the screens' edit layers, the session the app holds and what the server says of it. */
final class Accounts {
    private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));

    private Accounts() {
    }

    /** A name or phone number no other test uses. */
    static String unique(String prefix) {
        return prefix + String.format("%08d", serial.incrementAndGet() * 7919 % 100000000);
    }

    static String phone() {
        return unique("139");
    }

    /** Posts a form to the API server stand-in and returns its reply. */
    static JSONObject post(String path, String form, String cookie) throws Exception {
        return new JSONObject(Screens.post(path, form, cookie));
    }

    /** A user registered with a name and password. */
    static String nameUser(String password) throws Exception {
        String name = unique("u");
        assertTrue(post("app/reg/uflow", "username=" + name + "&password=" + password, null).getBoolean("status"));
        return name;
    }

    /** A user registered with a phone number, an SMS code and a password. */
    static String phoneUser(String password) throws Exception {
        String phone = phone();
        post("app/sender/smsapp/", "channel=reg&mobile=" + phone, null);
        assertTrue(post("app/reg/flow/", "mobile=" + phone + "&password=" + password + "&code=" + smsCode(phone), null)
                .getBoolean("status"));
        return phone;
    }

    /** Logs the app in as the server's client does: the session cookie and the user it answered. */
    static void logIn(Context context, String name, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("server.port", 18080) + "/app/login/i/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + name + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        try (InputStream in = c.getInputStream()) {
            AccountManager.loginUser(context, UserInfo2.fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        }
        HttpClient.addCookie(context, cookie + ";domain=127.0.0.1;path=/");
    }

    /** Whether the server takes a login with this name and password. */
    static boolean serverTakes(String name, String password) throws Exception {
        return post("app/login/i/", "username=" + name + "&password=" + password, null).getBoolean("status");
    }

    /** The session cookie the app holds, as a Cookie header. */
    static String session(Context context) {
        for (Cookie c : new PersistentCookieStore(context).getCookies()) {
            if (c.getName().equals("YLHSESSID")) {
                return c.getName() + "=" + c.getValue();
            }
        }
        return null;
    }

    /** What the server answers the app's session-check request for this cookie. */
    static boolean serverLoggedIn(String cookie) throws Exception {
        return post("app/login/islogin/", "", cookie).getBoolean("status");
    }

    /** Types into an edit layer (a MyEditLayer or a view holding the same children). */
    static void type(View root, int layer, String text) {
        ((EditText) root.findViewById(layer).findViewById(R.id.edittext)).setText(text);
    }

    static void edit(View root, int editText, String text) {
        ((EditText) root.findViewById(editText)).setText(text);
    }

    /** Waits for the SMS code the server sent to the phone. */
    static String smsCode(String phone) throws Exception {
        assertTrue(Screens.waitFor(() -> post("stub/smscode", "mobile=" + phone, null).has("data"), 10000));
        return post("stub/smscode", "mobile=" + phone, null).getJSONObject("data").getString("code");
    }

    static boolean toastShown(String text) throws Exception {
        return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }
    /** The view that takes the click for the shown text: the text itself or its nearest clicked parent. */
    static View clickable(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = clickable(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks a dialog's button; the dialog hands the click on through the main looper. */
    static void press(android.app.Dialog dialog, int button) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().visible().get();
    }
}
