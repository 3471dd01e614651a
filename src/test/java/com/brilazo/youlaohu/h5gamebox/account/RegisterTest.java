/*
 * Drives the sign-up, old register, old login and password-recovery screens end to end under
 * Robolectric against the stub API server. Each test clicks real views, types into fields and
 * waits with Screens.waitFor for asynchronous server replies before asserting. Local state is read
 * through AccountManager, and server state is checked with Accounts.serverTakes, which the tests
 * use to confirm that a name or phone now logs in with a given password. Results passing between
 * activities are handed over explicitly with Robolectric's receiveResult rather than by a running
 * activity stack.
 */
package com.brilazo.youlaohu.h5gamebox.account;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.activity.BaseAccountActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.NativeLoginActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.RegistActivity;
import com.brilazo.youlaohu.h5gamebox.account.activity.RegistActivity2;
import com.brilazo.youlaohu.h5gamebox.account.activity.RetrievePasswordActivity;
import com.brilazo.youlaohu.h5gamebox.account.login.FindPasswordFragment;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering on both screens, the old login screen they lead to, and getting a lost password back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    /**
     * Robolectric's application, fetched again in every setUp; used to build intents and read
     * string resources.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before each test so every screen's network calls in the test reach the stub
        // server.
        ApiServer.start();
        // Run before any screen is opened, so screen lookups in this test start from an empty
        // record.
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Most flows here begin on this login screen, opened with an explicit intent through
     * Accounts.open.
     */
    private LoginActivity openLogin() {
        return Accounts.open(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    @Test
    public void theSignUpScreenRegistersAFreeNameAndRefusesATakenOne() throws Exception {
        // An account that already exists, so the first submit must be refused.
        String taken = Accounts.nameUser("pass1234");
        LoginActivity login = openLogin();
        // The action bar's custom action button is what leads to the newer sign-up screen,
        // RegistActivity2.
        login.getSupportActionBar().getCustomView().findViewById(R.id.view_action).performClick();
        RegistActivity2 regist = Screens.open(RegistActivity2.class);
        View root = regist.getWindow().getDecorView();
        Accounts.type(root, R.id.input_username, taken);
        Accounts.type(root, R.id.input_password, "pass1234");
        Accounts.type(root, R.id.input_confirm_password, "pass1234");
        regist.findViewById(R.id.btn_regist_and_done).performClick();
        // The refusal is checked two ways: the toast appears and nobody ends up logged in.
        assertTrue(Accounts.toastShown("用户名已存在"));
        assertFalse(AccountManager.isLoggedIn(app));

        // Only the username changes for the second try; both password fields keep their earlier
        // values.
        String name = Accounts.unique("n");
        Accounts.type(root, R.id.input_username, name);
        regist.findViewById(R.id.btn_regist_and_done).performClick();
        // The screen finishes only after the server reply, so the stored user info is read after
        // this wait, up to 10000 ms.
        assertTrue(Screens.waitFor(regist::isFinishing, 10000));
        assertEquals(name, AccountManager.getUserInfo(app).username);
        // Checks the server itself, not just the local account, now accepts the new name with the
        // password.
        assertTrue(Accounts.serverTakes(name, "pass1234"));
    }

    /**
     * Opens the older register screen through the login screen's register button, fills phone and
     * password and submits once; the screen is returned so the caller can watch how the server
     * reply changes it.
     */
    private RegistActivity openOldRegister(String phone, String password) {
        openLogin().findViewById(R.id.btn_register).performClick();
        RegistActivity regist = Screens.open(RegistActivity.class);
        Accounts.edit(regist.getWindow().getDecorView(), R.id.et_input_phone, phone);
        Accounts.edit(regist.getWindow().getDecorView(), R.id.et_input_passwd, password);
        regist.findViewById(R.id.btn_regist_and_done).performClick();
        return regist;
    }

    @Test
    public void theOldRegisterScreenRegistersAPhoneWithItsSmsCode() throws Exception {
        // A phone not yet registered, so the first submit moves on to the SMS-code step.
        String phone = Accounts.phone();
        RegistActivity regist = openOldRegister(phone, "pass1234");
        // The resend row becomes visible once the code was sent, which marks the second step.
        assertTrue(Screens.waitFor(() -> regist.findViewById(R.id.rl_re_send).getVisibility() == View.VISIBLE, 10000));
        // In the second step the code is typed into the same field that held the phone number.
        Accounts.edit(regist.getWindow().getDecorView(), R.id.et_input_phone, Accounts.smsCode(phone));
        regist.findViewById(R.id.btn_regist_and_done).performClick();
        assertTrue(Screens.waitFor(regist::isFinishing, 10000));
        assertEquals(phone, AccountManager.getUserInfo(app).mobile);
        assertTrue(Accounts.serverTakes(phone, "pass1234"));
    }

    @Test
    public void aTakenPhoneOffersTheOldLoginScreenWhichLogsInAndOpensTheForgotForm() throws Exception {
        // A phone already registered with pass1234; registering it again with another password
        // makes the register screen offer a login instead.
        String phone = Accounts.phoneUser("pass1234");
        // The main screen's mine tab is opened first so the test can later see its list change
        // from the sign-in prompt to the user's nickname.
        MainActivity main = Accounts.open(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_mine).performClick();
        View mine = main.findViewById(R.id.recycleview);
        assertTrue(Screens.waitFor(() -> Screens.texts(mine).contains(app.getString(R.string.sign_in_now)), 5000));
        RegistActivity regist = openOldRegister(phone, "other123");
        // The dialog appears only after the server reply, so the wait requires an AlertDialog that
        // is showing with a visible positive button.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Accounts.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The intent the login button started is taken from the started record and the native
        // login screen is built from it by hand.
        Intent intent = Screens.nextStarted(NativeLoginActivity.class);
        NativeLoginActivity nativeLogin = Accounts.open(NativeLoginActivity.class, intent);

        // Forgot-password on the native login screen opens BaseAccountActivity holding
        // FindPasswordFragment; the test only checks that, then goes on with the login screen.
        nativeLogin.findViewById(R.id.tv_forget_passwd).performClick();
        BaseAccountActivity forgot = Screens.open(BaseAccountActivity.class);
        assertTrue(forgot.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FindPasswordFragment);

        // Logs in with the original password, not the other123 the register attempt used.
        Accounts.edit(nativeLogin.getWindow().getDecorView(), R.id.et_input_phone, phone);
        Accounts.edit(nativeLogin.getWindow().getDecorView(), R.id.et_input_passwd, "pass1234");
        nativeLogin.findViewById(R.id.btn_login).performClick();
        assertTrue(Screens.waitFor(nativeLogin::isFinishing, 10000));
        // RESULT_OK is what the register screen expects back from a successful login.
        assertEquals(Activity.RESULT_OK, shadowOf(nativeLogin).getResultCode());
        assertEquals(phone, AccountManager.getUserInfo(app).mobile);
        // The mine tab updates to the nickname without the main screen being reopened.
        assertTrue(Screens.waitFor(() -> Screens.texts(mine).contains(AccountManager.getUserInfo(app).nickname), 5000));
        // Hands the login result to the register screen by hand; on RESULT_OK it finishes itself.
        shadowOf(regist).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(regist.isFinishing());
    }

    @Test
    public void theOldForgotFormResetsThePasswordAndCloses() throws Exception {
        String phone = Accounts.phoneUser("pass1234");
        // Opened with no extras; its default content holds the phone, code and new-password fields
        // used below.
        BaseAccountActivity forgot = Accounts.open(BaseAccountActivity.class, new Intent(app, BaseAccountActivity.class));
        View root = forgot.getWindow().getDecorView();
        Accounts.edit(root, R.id.edit_phonenumber, phone);
        // The code is sent for this phone first and then read back for the same phone.
        forgot.findViewById(R.id.btn_send_sms).performClick();
        Accounts.edit(root, R.id.edit_code, Accounts.smsCode(phone));
        Accounts.edit(root, R.id.edit_new_password, "newpass99");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertTrue(Accounts.toastShown(app.getString(R.string.retrieve_psw_success)));
        // The screen finishes right after the success toast and returns the phone in its result
        // under the extra "_contnet".
        assertTrue(forgot.isFinishing());
        assertEquals(phone, shadowOf(forgot).getResultIntent().getStringExtra("_contnet"));
        assertTrue(Accounts.serverTakes(phone, "newpass99"));
    }

    @Test
    public void forgotPasswordOnTheLoginScreenResetsItWithAnSmsCode() throws Exception {
        String phone = Accounts.phoneUser("pass1234");
        openLogin().findViewById(R.id.tv_forget_passwd).performClick();
        RetrievePasswordActivity retrieve = Screens.open(RetrievePasswordActivity.class);
        View root = retrieve.getWindow().getDecorView();
        // This screen's phone and password fields take Accounts.type, while its code field takes
        // Accounts.edit as on the older screens.
        Accounts.type(root, R.id.input_phone, phone);
        retrieve.findViewById(R.id.btn_send_sms).performClick();
        Accounts.edit(root, R.id.edit_code, Accounts.smsCode(phone));
        Accounts.type(root, R.id.input_password, "newpass77");
        Accounts.type(root, R.id.input_confirm_psw, "newpass77");
        retrieve.findViewById(R.id.btn_save).performClick();
        assertTrue(Screens.waitFor(retrieve::isFinishing, 10000));
        assertTrue(Accounts.serverTakes(phone, "newpass77"));
        // The old password must stop working, proving the password was replaced.
        assertFalse(Accounts.serverTakes(phone, "pass1234"));
    }
}
