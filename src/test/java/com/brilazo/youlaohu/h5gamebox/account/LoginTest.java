/*
 * Signs users in under Robolectric against the local ApiServer: name and password, phone with an
 * SMS code, guest from a game started logged out, and the QQ, WeChat and Weibo buttons. Users are
 * made on the server first through Accounts, then the screens are filled in and clicked. Success
 * is checked in the app's saved user and by asking the server whether the session cookie the app
 * holds is logged in. Each setUp starts the server and clears what earlier tests left before
 * taking the application.
 */
package com.brilazo.youlaohu.h5gamebox.account;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.stub.ApiServer;
import com.brilazo.youlaohu.wxapi.WXEntryActivity;
import com.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Signing in: name and password, SMS code, guest, and the QQ, WeChat and Weibo sign-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() {
        ApiServer.start();
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Built from an explicit intent and made visible, so its views are laid out for clicks.
     */
    private LoginActivity openLogin() {
        return Accounts.open(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    /**
     * The text must equal the whole text of a shown TextView in the latest dialog; a message that
     * only contains it does not match. Polls for up to 10 s.
     */
    private boolean dialogSays(String text) throws Exception {
        return Screens.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains(text);
        }, 10000);
    }

    /** Logged in on the app and on the server, as the given nickname. */
    private void assertLoggedInAs(LoginActivity login, String nickname) throws Exception {
        // Finishing marks success; the app's saved user and the server must then agree, the server
        // accepting the YLHSESSID cookie from the app's store.
        assertTrue(Screens.waitFor(login::isFinishing, 10000));
        assertTrue(AccountManager.isLoggedIn(app));
        assertEquals(nickname, AccountManager.getUserInfo(app).nickname);
        assertTrue(Accounts.serverLoggedIn(Accounts.session(app)));
    }

    @Test
    public void aUserLogsInWithNameAndPassword() throws Exception {
        // A unique name registered on the server, so the sign-in below is this test's own.
        String name = Accounts.nameUser("pass1234");
        LoginActivity login = openLogin();
        // The phone number field also takes a user name.
        Accounts.edit(login.getWindow().getDecorView(), R.id.edit_phonenumber, name);
        Accounts.edit(login.getWindow().getDecorView(), R.id.edit_password, "pass1234");
        login.findViewById(R.id.btn_login).performClick();
        assertLoggedInAs(login, name);
    }

    @Test
    public void anEmptyNameOrAWrongPasswordIsRefusedWithADialog() throws Exception {
        String name = Accounts.nameUser("pass1234");
        LoginActivity login = openLogin();
        // Clicked with both fields empty, so the empty-name message is expected.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(dialogSays(app.getString(R.string.msg_input_empty_username)));

        Accounts.edit(login.getWindow().getDecorView(), R.id.edit_phonenumber, name);
        Accounts.edit(login.getWindow().getDecorView(), R.id.edit_password, "wrong999");
        login.findViewById(R.id.btn_login).performClick();
        // The server's refusal text for this name and password, shown in a dialog; the app stays
        // logged out.
        assertTrue(dialogSays("用户名或密码错误"));
        assertFalse(AccountManager.isLoggedIn(app));
    }

    @Test
    public void aPhoneLogsInWithTheSmsCode() throws Exception {
        String phone = Accounts.phone();
        LoginActivity login = openLogin();
        login.findViewById(R.id.switch_dcode_login).performClick();
        // The code view may appear only after looper time; the result is not checked, and a
        // missing view would throw when typing.
        Screens.waitFor(() -> login.findViewById(R.id.view_phone) != null, 2000);
        View root = login.getWindow().getDecorView();
        // view_phone is an edit layer, so the text goes to its R.id.edittext child.
        Accounts.type(root, R.id.view_phone, phone);
        login.findViewById(R.id.btn_send_sms).performClick();
        // smsCode polls the server until it holds a code for this phone, so the send click must
        // come first.
        Accounts.edit(root, R.id.edit_code, Accounts.smsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Screens.waitFor(login::isFinishing, 10000));
        // A phone login is checked by the saved user's mobile, not its nickname.
        assertEquals(phone, AccountManager.getUserInfo(app).mobile);
        assertTrue(Accounts.serverLoggedIn(Accounts.session(app)));
    }

    @Test
    public void aGameStartedLoggedOutOffersThePlayAsGuestThatLogsInAGuest() throws Exception {
        // A fresh serial gives a device id no earlier test used, so the guest made here is new.
        Screens.newDevice();
        MainActivity main = Accounts.open(MainActivity.class, new Intent(app, MainActivity.class));
        RecyclerView list = main.findViewById(R.id.container).findViewById(R.id.listview);
        assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("星星消除"), 20000));
        // The play button is found from its label "开始游戏" by walking up to the nearest view with a
        // click listener.
        View play = Accounts.clickable(list, "开始游戏");
        assertNotNull(play);
        play.performClick();
        // The tip dialog shows within the click, so the latest dialog is it.
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btn_tourist_login).performClick();
        // The tip closes once the guest login has been handled.
        assertTrue(Screens.waitFor(() -> !tip.isShowing(), 10000));
        UserInfo2 guest = AccountManager.getUserInfo(app);
        assertTrue(guest.loaded);
        assertTrue(Accounts.serverLoggedIn(Accounts.session(app)));
    }

    @Test
    public void aDeviceWithoutASerialGetsADeviceIdOfItsOwnForItsGuest() {
        // Build.UNKNOWN stands for no serial; the device id must then differ from it. The next
        // setUp restores the serial.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
        assertNotEquals(Build.UNKNOWN, DeviceInfo.getDeviceId(app));
    }

    @Test
    public void qqSignInLogsInWithTheQqProfile() throws Exception {
        LoginActivity login = openLogin();
        // The QQ sign-in completes with no screen for the test to open.
        login.findViewById(R.id.btn_login_by_qq).performClick();
        assertTrue(Screens.waitFor(login::isFinishing, 10000));
        assertTrue(AccountManager.getUserInfo(app).nickname.startsWith("QQ用户"));
        assertTrue(Accounts.serverLoggedIn(Accounts.session(app)));
    }

    @Test
    public void weChatSignInLogsInWithTheWeChatProfile() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_by_wx).performClick();
        // The WeChat reply comes through WXEntryActivity, which the app started and the test opens
        // as the system would.
        Screens.open(WXEntryActivity.class);
        assertTrue(Screens.waitFor(login::isFinishing, 10000));
        assertTrue(AccountManager.getUserInfo(app).nickname.startsWith("微信用户"));
        assertTrue(Accounts.serverLoggedIn(Accounts.session(app)));
    }

    @Test
    public void weiboSignInLogsInWithTheWeiboProfile() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_login_by_sina).performClick();
        assertTrue(Screens.waitFor(login::isFinishing, 10000));
        assertTrue(AccountManager.getUserInfo(app).nickname.startsWith("微博用户"));
        assertTrue(Accounts.serverLoggedIn(Accounts.session(app)));
    }
}
