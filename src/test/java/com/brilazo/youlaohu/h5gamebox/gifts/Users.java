package com.brilazo.youlaohu.h5gamebox.gifts;

import android.content.Context;
import android.net.Uri;

import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** Makes the users of a test: each a new account on the API server stand-in, its session kept by
 * the app's HTTP client. */
public final class Users {
    private static int count;

    private Users() {
    }

    /** Posts to the server through the app's HTTP client and returns the reply. */
    public static JSONObject post(final Context app, String path, String... keysAndValues) throws Exception {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        final String[] reply = new String[1];
        HttpClient.post(app, ApiUrls.baseUrlWithSlash + path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                // The session goes into this test's cookie store, whatever store a request still
                // running from an earlier test has put into the shared client meanwhile.
                for (Header header : headers) {
                    String cookie = header.getValue().split(";")[0];
                    if ("Set-Cookie".equalsIgnoreCase(header.getName()) && !cookie.endsWith("=")) {
                        try {
                            HttpClient.addCookie(app, cookie + ";domain=" + Uri.parse(ApiUrls.baseUrl).getHost() + ";path=/");
                        } catch (java.text.ParseException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                reply[0] = body;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                reply[0] = "{\"status\":false}";
            }
        });
        Screens.waitFor(() -> reply[0] != null, 10000);
        return new JSONObject(reply[0]);
    }

    /** A new account with a session, not logged in on the app's side; returns its uid. */
    public static String register(Context app) throws Exception {
        String name = "t" + System.currentTimeMillis() % 100000000 + "_" + (++count);
        return post(app, "app/reg/uflow", "username", name, "password", "secret1").getJSONObject("data").getString("uid");
    }

    /** A new account logged in on the app. */
    public static UserInfo2 logIn(Context app) throws Exception {
        UserInfo2 user = new UserInfo2();
        user.uid = register(app);
        user.username = "u" + user.uid;
        user.nickname = user.username;
        // Saved without the login broadcast, which would also reach the screens of earlier tests.
        AccountManager.saveUserInfo(app, user);
        return user;
    }
}
