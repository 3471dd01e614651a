/*
 * Exercises each row of the user page and the logout in settings under Robolectric, against the
 * stub API server. Most tests log a user in, open the user page, click a row with openFrom to
 * reach its child screen, fill that screen in and then pass its result back with handBack. The
 * page updates its rows from that handed-back result, so the assertions on its text views follow
 * handBack. Checks compare the page's text, the AccountManager user info and, where it applies,
 * what the server accepts. Guest and social tests call Screens.newDevice before logging in.
 */
package com.brilazo.youlaohu.h5gamebox.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.activity.BindAccountActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.BindPhoneActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.BindSocialAccountActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.ModifyNickNameActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.ResetPasswordActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.UserPageActivity;
import com.brilazo.youlaohu.h5gamebox.activity.SettingActivity;
import com.brilazo.youlaohu.h5gamebox.dialog.GuestLogin;
import com.brilazo.youlaohu.h5gamebox.thirdparty.crop.MultiImageSelectorActivity;
import com.brilazo.youlaohu.h5gamebox.thirdparty.crop.MyCropImageActivity;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user page: nickname, avatar, phone, account name, social accounts, password; and logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPageTest {
    /**
     * Robolectric's application, fetched again in every setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before each test so every screen's calls in the test reach the stub server.
        ApiServer.start();
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
    }

    private UserPageActivity openUserPage() {
        return Accounts.open(UserPageActivity.class, new Intent(app, UserPageActivity.class));
    }

    /** Opens the screen a user-page row starts, runs it to its result and hands that back. */
    private <T extends Activity> T openFrom(UserPageActivity page, int row, Class<T> screen) {
        // Clicks the row, then Screens.open builds the screen it started; the child's result still
        // has to be passed back with handBack.
        page.findViewById(row).performClick();
        return Screens.open(screen);
    }

    /**
     * Waits up to 10000 ms for the child to finish, then delivers the child's result code and
     * result intent to the page through receiveResult, with the child's own intent as the request.
     */
    private void handBack(UserPageActivity page, Activity child) throws Exception {
        assertTrue(Screens.waitFor(child::isFinishing, 10000));
        shadowOf(page).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Current text of a TextView on the screen; a ClassCastException follows if the id names a
     * view of another type.
     */
    private String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theNicknameRowChangesTheNickname() throws Exception {
        Accounts.logIn(app, Accounts.nameUser("pass1234"), "pass1234");
        UserPageActivity page = openUserPage();
        ModifyNickNameActivity modify = openFrom(page, R.id.view_nickname, ModifyNickNameActivity.class);
        // The nickname screen's input uses the same id, view_nickname, as the user-page row that
        // opened it.
        Accounts.type(modify.getWindow().getDecorView(), R.id.view_nickname, "新昵称");
        modify.findViewById(R.id.btn_submit).performClick();
        handBack(page, modify);
        assertEquals("新昵称", shown(page, R.id.tv_nick));
        assertEquals("新昵称", AccountManager.getUserInfo(app).nickname);
    }

    @Test
    public void theAvatarRowUploadsTheCroppedPicture() throws Exception {
        Accounts.logIn(app, Accounts.nameUser("pass1234"), "pass1234");
        UserPageActivity page = openUserPage();
        MultiImageSelectorActivity selector = openFrom(page, R.id.view_head, MultiImageSelectorActivity.class);
        // A blank 200 by 200 PNG is written to the cache directory and handed to the selector as
        // the picked file.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        selector.onFileSelected(picture);
        MyCropImageActivity crop = Screens.open(MyCropImageActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, saving must stop at the no-network toast and leave no dialog
        // showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        crop.findViewById(R.id.btn_save).performClick();
        assertTrue(Accounts.toastShown(app.getString(R.string.no_network)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The second save, with the network back, uploads and finishes the crop screen.
        crop.findViewById(R.id.btn_save).performClick();
        assertTrue(Accounts.toastShown("头像上传成功"));
        assertTrue(crop.isFinishing());
        // The crop screen returns the uploaded address under "img_url"; its path contains
        // /avatar/.
        String url = shadowOf(crop).getResultIntent().getStringExtra("img_url");
        assertTrue(url.contains("/avatar/"));
        // The result travels two hops: crop screen to selector here, then selector to the page in
        // handBack.
        shadowOf(selector).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        handBack(page, selector);
        // startsWith rather than equals, so the stored avatar address may carry more after the
        // returned one.
        assertTrue(AccountManager.getUserInfo(app).avatarUrl.startsWith(url));
    }

    /**
     * Binds a fresh phone through the phone row; withPassword also fills both password fields, and
     * either way the server must then accept the phone with pass1234.
     */
    private void bindPhone(UserPageActivity page, boolean withPassword) throws Exception {
        BindPhoneActivity bind = openFrom(page, R.id.view_phone_number, BindPhoneActivity.class);
        View root = bind.getWindow().getDecorView();
        String phone = Accounts.phone();
        // The bind screen shows a loading view first, so typing waits up to 10000 ms for it to go
        // away.
        assertTrue(Screens.waitFor(() -> root.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE, 10000));
        Accounts.type(root, R.id.input_phone, phone);
        if (withPassword) {
            Accounts.type(root, R.id.input_password, "pass1234");
            Accounts.type(root, R.id.input_confirm_psw, "pass1234");
        }
        bind.findViewById(R.id.btn_send_sms).performClick();
        Accounts.edit(root, R.id.edit_code, Accounts.smsCode(phone));
        bind.findViewById(R.id.btn_save).performClick();
        handBack(page, bind);
        assertEquals(phone, AccountManager.getUserInfo(app).mobile);
        assertTrue(Accounts.serverTakes(phone, "pass1234"));
    }

    @Test
    public void thePhoneRowBindsAPhoneWithItsSmsCode() throws Exception {
        Accounts.logIn(app, Accounts.nameUser("pass1234"), "pass1234");
        // Marks the account as having a password; this test then binds without filling password
        // fields.
        AccountManager.markPasswordSet(app);
        bindPhone(openUserPage(), false);
    }

    @Test
    public void aGuestWhoBindsAPhoneKeepsANicknameOnTheUserPage() throws Exception {
        // A guest is registered on a new device and the test waits up to 10000 ms for the login to
        // land.
        Screens.newDevice();
        new GuestLogin(app, null).register();
        assertTrue(Screens.waitFor(() -> AccountManager.isLoggedIn(app), 10000));
        String nickname = AccountManager.getUserInfo(app).nickname;
        UserPageActivity page = openUserPage();
        // The guest binds with a password, since the final check logs in with the phone and
        // pass1234.
        bindPhone(page, true);
        // After binding, the user info is marked not loaded, yet the nickname stays the same both
        // in AccountManager and on the page.
        assertFalse(AccountManager.getUserInfo(app).loaded);
        assertEquals(nickname, AccountManager.getUserInfo(app).nickname);
        assertEquals(nickname, shown(page, R.id.tv_nick));
    }

    @Test
    public void theAccountRowBindsAFreeNameAndRefusesATakenOne() throws Exception {
        String taken = Accounts.nameUser("pass1234");
        String phone = Accounts.phoneUser("pass1234");
        // Logged in by phone with the password marked set, so the account row can bind a user
        // name.
        Accounts.logIn(app, phone, "pass1234");
        AccountManager.markPasswordSet(app);
        UserPageActivity page = openUserPage();
        BindAccountActivity bind = openFrom(page, R.id.view_account, BindAccountActivity.class);
        View root = bind.getWindow().getDecorView();
        Accounts.type(root, R.id.input_account, taken);
        bind.findViewById(R.id.btn_submit).performClick();
        // A taken name is refused with a toast and the screen stays open for a second try in the
        // same field.
        assertTrue(Accounts.toastShown("该用户名已被占用"));

        String name = Accounts.unique("b");
        Accounts.type(root, R.id.input_account, name);
        bind.findViewById(R.id.btn_submit).performClick();
        handBack(page, bind);
        assertEquals(name, shown(page, R.id.tv_account));
        // The bound name logs in on the server with the account's existing password.
        assertTrue(Accounts.serverTakes(name, "pass1234"));
    }

    @Test
    public void theSocialRowBindsAWeiboAccount() throws Exception {
        Screens.newDevice();
        Accounts.logIn(app, Accounts.nameUser("pass1234"), "pass1234");
        UserPageActivity page = openUserPage();
        BindSocialAccountActivity social = openFrom(page, R.id.view_third_part, BindSocialAccountActivity.class);
        // Binding Weibo is polled through the state text; afterwards the row must no longer be
        // clickable.
        social.findViewById(R.id.view_sina).performClick();
        assertTrue(Screens.waitFor(() -> shown(social, R.id.tv_sina_state).equals(app.getString(R.string.has_binded)), 10000));
        assertTrue(AccountManager.getUserInfo(app).bindWeibo);
        assertFalse(social.findViewById(R.id.view_sina).isClickable());
    }

    @Test
    public void theResetPasswordMenuChangesThePassword() throws Exception {
        String name = Accounts.nameUser("pass1234");
        Accounts.logIn(app, name, "pass1234");
        AccountManager.markPasswordSet(app);
        UserPageActivity page = openUserPage();
        page.getSupportActionBar().getCustomView().findViewById(R.id.view_action).performClick();
        // The action button opens a popup, fetched as the application's latest popup window.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Gives the popup up to 2000 ms to list the reset item; the wait's result itself is not
        // asserted.
        Screens.waitFor(() -> Screens.texts(popup.getContentView()).contains("重置密码"), 2000);
        Accounts.clickable(popup.getContentView(), "重置密码").performClick();
        ResetPasswordActivity reset = Screens.open(ResetPasswordActivity.class);
        View root = reset.getWindow().getDecorView();
        Accounts.type(root, R.id.old_psw_view, "pass1234");
        Accounts.type(root, R.id.new_psw_view, "newpass55");
        Accounts.type(root, R.id.confirm_psw_view, "newpass55");
        reset.findViewById(R.id.btn_save).performClick();
        // Success is polled through the result code being RESULT_OK rather than through the screen
        // finishing.
        assertTrue(Screens.waitFor(() -> shadowOf(reset).getResultCode() == Activity.RESULT_OK, 10000));
        assertTrue(Accounts.serverTakes(name, "newpass55"));
    }

    @Test
    public void logoutInSettingsEndsTheSessionOnTheServer() throws Exception {
        Accounts.logIn(app, Accounts.nameUser("pass1234"), "pass1234");
        // The session is captured while logged in, because the server check after logout needs it
        // once local state is cleared.
        String session = Accounts.session(app);
        assertTrue(Accounts.serverLoggedIn(session));
        SettingActivity settings = Accounts.open(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.view_sign_out).performClick();
        Accounts.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Local logout is checked at once after confirming, while the server side is polled for up
        // to 10000 ms.
        assertFalse(AccountManager.isLoggedIn(app));
        assertTrue(Screens.waitFor(() -> !Accounts.serverLoggedIn(session), 10000));
    }
}
