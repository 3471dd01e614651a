/*
 * Tests push registration and delivery in Robolectric against the ApiServer started before each
 * test. Registration is checked by reading back from the server the token it keeps for this
 * device's IMEI, first for the default push service and then after restarting the application with
 * a Xiaomi brand. Messages are delivered by broadcasting the intents the push receivers listen
 * for. started() then takes the MainActivity intent the app launched, and building MainActivity
 * from that intent shows what it opens next, such as the notice page or the game.
 */
package com.brilazo.youlaohu.h5gamebox.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.brilazo.youlaohu.h5gamebox.LauncherActivity;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.MyApplication;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.dialog.GameTipDialog;
import com.brilazo.youlaohu.h5gamebox.integrate.SDK_WebView_Accelerated;
import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.stub.ApiServer;
import com.umeng.message.PushAgent;
import com.util.DeviceInfo;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: registering on each brand, and messages delivered as the push services deliver them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A notice payload as the push messages carry it: target gonggao and a notice page under the
     * server's base URL.
     */
    private static final String NOTICE = "{\"target\":\"gonggao\",\"url\":\"" + ApiUrls.baseUrl + "notice/1.html\"}";
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        ApiServer.start();
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** The app's start on a Xiaomi phone: a new process, whose application sets up Xiaomi push. */
    private void startOnXiaomi() {
        // Clears the static handler so that onCreate, run again with the brand already set to
        // Xiaomi, sets up push as a new process would.
        ReflectionHelpers.setStaticField(MyApplication.class, "messageHandler", null);
        ShadowBuild.setBrand("Xiaomi");
        app.onCreate();
    }

    /** The next started activity of the given class, waiting for it, passing over others. */
    private Intent started(Class<?> activity) throws Exception {
        // Each poll discards queued intents that have no component or are of another class,
        // stopping at the first match or when the queue is empty; the match is only peeked here
        // and is taken after the wait.
        assertTrue(Screens.waitFor(() -> {
            Intent i = shadowApp.peekNextStartedActivity();
            while (i != null && (i.getComponent() == null || !activity.getName().equals(i.getComponent().getClassName()))) {
                shadowApp.getNextStartedActivity();
                i = shadowApp.peekNextStartedActivity();
            }
            return i != null;
        }, 10000));
        return shadowApp.getNextStartedActivity();
    }

    /** The push token the server keeps for this device, as {device_token, is_xiaomi}. */
    private JSONObject serverToken() throws Exception {
        // optJSONObject gives null while the server holds no data for this device, which the
        // registration test checks for before reading the token.
        return new JSONObject(Screens.post("stub/pushtoken", "imei=" + DeviceInfo.getDeviceId(app), null)).optJSONObject("data");
    }

    private void openedNotice(Intent main) throws Exception {
        assertEquals("gonggao", main.getStringExtra("target"));
        // Building MainActivity with the delivered intent is what acts on its target; the notice
        // must then open in WebViewActivity with the URL from the message.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(ApiUrls.baseUrl + "notice/1.html", started(WebViewActivity.class).getStringExtra(WebViewActivity.extraUrl));
    }

    @Test
    public void registeringSendsThePushTokenWithTheSessionCheckOnXiaomiAndOnOtherBrands() throws Exception {
        AppUtils.consumeFirstLaunch(app);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        String umengId = PushAgent.getInstance(app).getRegistrationId();
        // The Umeng registration id must reach the server as the device token, sent with an empty
        // is_xiaomi value.
        assertTrue(Screens.waitFor(() -> serverToken() != null && umengId.equals(serverToken().getString("device_token")), 10000));
        assertEquals("", serverToken().getString("is_xiaomi"));

        startOnXiaomi();
        // After the restart as a Xiaomi phone, the server's token becomes the value MiPushClient.k
        // gives for the app, and is_xiaomi becomes 1.
        assertTrue(Screens.waitFor(() -> MiPushClient.k(app).equals(serverToken().getString("device_token")), 10000));
        assertEquals("1", serverToken().getString("is_xiaomi"));
    }

    @Test
    public void aPassThroughNoticeOpensTheNoticePage() throws Exception {
        startOnXiaomi();
        // A Xiaomi pass-through message without the notified flag, addressed to this package so
        // that the app's own receiver gets it.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", NOTICE));
        openedNotice(started(MainActivity.class));
    }

    @Test
    public void aClickedPlayGameNotificationStartsTheGameAfterTheGuestTipWhenLoggedOut() throws Exception {
        startOnXiaomi();
        String game = ApiUrls.baseUrl + "h5/xingxing/";
        Intent message = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("notified", true).putExtra("content", "{\"target\":\"play_game\",\"url\":\"h5;1;" + game + "\"}");
        app.sendBroadcast(message);
        Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        // While logged out, the game is held back behind the guest tip dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Saving a user makes the app logged in; the same message then opens the game screen with
        // the address from the message.
        UserInfo2 user = new UserInfo2();
        user.uid = "88001";
        user.nickname = "推送玩家";
        AccountManager.saveUserInfo(app, user);
        app.sendBroadcast(message);
        Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        assertEquals(game, started(SDK_WebView_Accelerated.class).getStringExtra("gameurl"));
    }

    @Test
    public void aTapOnAUmengNotificationOpensTheNoticePage() throws Exception {
        // An Umeng body of display type notification makes the app post a notification itself;
        // custom carries the same notice payload as the Xiaomi test.
        JSONObject body = new JSONObject().put("display_type", "notification").put("title", "新版本上线公告")
                .put("text", "详情请查看公告全文").put("ticker", "公告").put("custom", NOTICE);
        app.sendBroadcast(new Intent("com.umeng.message.MESSAGE").setPackage(app.getPackageName())
                .putExtra("body", body.toString()));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Exactly one notification must be posted, with the title taken from the body.
        assertTrue(Screens.waitFor(() -> shadowOf(manager).size() == 1, 5000));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新版本上线公告", notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending its content intent acts as the user's tap.
        notification.contentIntent.send();
        openedNotice(started(MainActivity.class));
    }
}
