/*
 * Drives the Mine tab and the screens it leads to inside Robolectric, against the ApiServer
 * started before each test. Accounts come from Users, so the test's own server calls and the app's
 * screens share one session. Most tests build MainActivity, switch to the Mine tab, reach a screen
 * by tapping a row found with tapMineRow, and then check the activity Screens.open returns for the
 * expected class. Server state such as orders and sign-ins is set up and read back directly
 * through Users.post, so what a screen shows can be checked against what the server holds.
 * Screens.waitFor polls each condition that depends on a server reply or on a posted UI step.
 */
package com.brilazo.youlaohu.h5gamebox.mine;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.activity.BindPhoneActivity;
import com.brilazo.youlaohu.h5gamebox.account.model.ApiUrls;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.activity.BalanceActivity;
import com.brilazo.youlaohu.h5gamebox.activity.FeedbackActivity;
import com.brilazo.youlaohu.h5gamebox.activity.PayResultActivity;
import com.brilazo.youlaohu.h5gamebox.activity.RechargeRecoredActivity;
import com.brilazo.youlaohu.h5gamebox.activity.SettingActivity;
import com.brilazo.youlaohu.h5gamebox.dialog.GuestLogin;
import com.brilazo.youlaohu.h5gamebox.gifts.Users;
import com.brilazo.youlaohu.h5gamebox.recharge.RechargeBiActivity;
import com.appkefu.lib.ui.activity.KFChatActivity;
import com.brilazo.youlaohu.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's jobs: recharge and its records, pay result, balance, settings, feedback and
 * customer service. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // Started before every test, so calls from Users.post and from the app's screens always
        // find the server running.
        ApiServer.start();
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** Opens the Mine tab and taps the menu row of the given title. */
    private MainActivity tapMineRow(final String title) throws Exception {
        // Each call builds a new MainActivity, so a second call in one test starts from a newly
        // built screen that reads the account saved in between.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_mine).performClick();
        final RecyclerView list = main.findViewById(R.id.recycleview);
        final View[] row = new View[1];
        // The RecyclerView only holds views for rows on screen, so each poll that misses the title
        // scrolls down 100 pixels and tries again. The one-slot array carries the found row out of
        // the lambda, which cannot assign a local.
        assertTrue(Screens.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(title)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            list.scrollBy(0, 100);
            return false;
        }, 5000));
        // Reached only after waitFor returned true, so row[0] is set by now.
        row[0].performClick();
        return main;
    }

    /**
     * Places an order for the logged-in session directly on the server, always with the alipay pay
     * type, and returns its number from the reply's data object. A failed post gives
     * {"status":false} from Users.post, which has no data, so getJSONObject throws here.
     */
    private String newOrder(String price) throws Exception {
        return Users.post(app, "app/pay/rpay", "price", price, "paytype", "alipay").getJSONObject("data").getString("ordernum");
    }

    @Test
    public void rechargeRefusesAnEmptyAmountAndAnOrderPaidThroughTheBillingStandInStaysUnpaid() throws Exception {
        Users.logIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_mine).performClick();
        // The recharge button belongs to the tab's content, which may not exist right after the
        // click, so the test polls for it before tapping.
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.btn_recharge) != null, 5000));
        main.findViewById(R.id.btn_recharge).performClick();
        RechargeBiActivity recharge = Screens.open(RechargeBiActivity.class);

        EditText other = recharge.findViewById(R.id.tv_money_other);
        // Typing an amount and then clearing it checks that a cleared field counts as no amount,
        // not as the last value typed.
        other.setText("5");
        other.setText("");
        recharge.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择或输入充值金额", ShadowToast.getTextOfLatestToast());

        // The second preset amount with Alipay chosen; the record checked below shows that this
        // preset reached the server as an order of price 20.
        recharge.findViewById(R.id.tv_money_2).performClick();
        recharge.findViewById(R.id.pay_by_ali).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        // The payment outcome arrives asynchronously, so the test waits for a toast other than the
        // empty-amount one.
        assertTrue(Screens.waitFor(() -> !"请选择或输入充值金额".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertFalse(recharge.isFinishing());
        // The order reaches the server's recharge record at price 20, while price_sum stays 0
        // because the order was never paid.
        JSONObject records = Users.post(app, "app/record/recharge", "page", "1").getJSONObject("data");
        assertEquals("20", records.getJSONArray("list").getJSONObject(0).getString("price"));
        assertEquals(0, records.getInt("price_sum"));
    }

    @Test
    public void anUnpaidOrderShowsAsUnpaidInTheRechargeRecord() throws Exception {
        Users.logIn(app);
        // The order is made on the server, not through the recharge screen, so the record screen
        // must show an order it never saw created.
        String order = newOrder("20");
        tapMineRow("充值记录");
        RechargeRecoredActivity records = Screens.open(RechargeRecoredActivity.class);
        // The record list loads from the server after the screen opens, so the line with the order
        // number is polled for.
        assertTrue(Screens.waitFor(() -> Screens.texts(records.getWindow().getDecorView()).contains("订单号: " + order), 10000));
        assertTrue(Screens.texts(records.getWindow().getDecorView()).contains("未支付"));
    }

    @Test
    public void theResultOfAnUnpaidOrderShowsTheFailureAloneAndLeadsToTheRecord() throws Exception {
        Users.logIn(app);
        String order = newOrder("10");
        // A RechargeBiActivity is built only to act as the context that starts the result screen,
        // passing the new order's number and its amount, 10.
        PayResultActivity.start(Robolectric.buildActivity(RechargeBiActivity.class).setup().get(), "", order, 10f, true);
        PayResultActivity result = Screens.open(PayResultActivity.class);
        // The failure text appears only after the server replies; once it does, neither the error
        // view nor the loading view may still be visible.
        assertTrue(Screens.waitFor(() -> "支付失败".equals(((TextView) result.findViewById(R.id.tv_result)).getText().toString()), 10000));
        assertEquals(View.GONE, result.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.loading_view).getVisibility());
        // The right-hand button leads to the recharge record and finishes the result screen.
        result.findViewById(R.id.btn_right).performClick();
        Screens.nextStarted(RechargeRecoredActivity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void theBalanceShowsTheGoldCoinsAndTheirRecords() throws Exception {
        Users.logIn(app);
        // Signing in on the server gives the new account gold coins; the amount is read back from
        // the server rather than assumed.
        Users.post(app, "app/sign/usersign");
        int gold = Users.post(app, "app/profile/goldcoin").getJSONObject("data").getInt("goldcoin");
        assertTrue(gold > 0);
        MainActivity main = tapMineRow("收支明细");
        // Matched as a substring of the list's joined texts, so the total may sit inside a longer
        // label.
        assertTrue(Screens.waitFor(() -> Screens.texts(main.findViewById(R.id.recycleview)).toString().contains("" + gold), 5000));
        BalanceActivity balance = Screens.open(BalanceActivity.class);
        // The sign-in is the new account's only source of coins here, so its balance record
        // carries the same number as the total, with a plus sign.
        assertTrue(Screens.waitFor(() -> Screens.texts(balance.getWindow().getDecorView()).toString().contains("+" + gold), 10000));
    }

    @Test
    public void settingsShowTheVersionAndTheCacheSizeWhichCleaningEmpties() throws Exception {
        // A 2048-byte file in the cache directory gives the settings screen a known non-zero size
        // to show.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "junk"))) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        TextView size = settings.findViewById(R.id.tv_cache_size);
        // The size text may appear only after setup, so it is polled; only its leading digit is
        // checked, which leaves the unit and number format open.
        assertTrue(Screens.waitFor(() -> size.getText().toString().startsWith("2"), 5000));
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        // Cleaning must both reset the shown size to one starting with 0 and delete the file
        // itself.
        settings.findViewById(R.id.view_clean_cache).performClick();
        assertTrue(Screens.waitFor(() -> size.getText().toString().startsWith("0"), 5000));
        assertFalse(new File(app.getCacheDir(), "junk").exists());
    }

    @Test
    public void feedbackIsSentOnlyWithContent() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().visible().get();
        settings.findViewById(R.id.view_feedback).performClick();
        FeedbackActivity feedback = Screens.open(FeedbackActivity.class);
        // The send action lives in the action bar's custom view, not in the activity's layout.
        View send = feedback.getSupportActionBar().getCustomView().findViewById(R.id.view_action);
        assertFalse(send.isEnabled());
        // performClick calls the listener even on a disabled view, so this checks that the click
        // handler itself refuses empty content with a toast.
        send.performClick();
        assertEquals(feedback.getString(R.string.empty_feedback_content), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit)).setText("游戏很好玩，希望多出新游戏");
        assertTrue(send.isEnabled());
        send.performClick();
        // The success toast comes with the server's reply, after which the screen finishes.
        assertTrue(Screens.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void customerServiceSendsAGuestToBindAPhoneFirstAndOpensTheChatWithTheUsersAvatar() throws Exception {
        Screens.newDevice();
        // The one-slot array lets the callback, which runs later, report success to the polling
        // lambda.
        final boolean[] guest = new boolean[1];
        new GuestLogin(app, new GuestLogin.GuestLoginCallback() {
            @Override
            public void onSuccess2() {
                guest[0] = true;
            }

            @Override
            public void onFailure2(String errorMessage) {
            }
        }).register();
        assertTrue(Screens.waitFor(() -> guest[0], 10000));
        // A guest tapping customer service is sent to bind a phone instead of into the chat.
        tapMineRow("联系客服");
        Screens.nextStarted(BindPhoneActivity.class);

        // Replaces the guest with a registered account, then saves it again with an avatar URL on
        // the server so the chat has a real image to load.
        UserInfo2 user = Users.logIn(app);
        user.avatarUrl = ApiUrls.baseUrlWithSlash + "img/red.png";
        AccountManager.saveUserInfo(app, user);
        tapMineRow("联系客服");
        Intent chat = Screens.nextStarted(KFChatActivity.class);
        // startsWith lets the app append to the URL it passes on.
        assertTrue(chat.getStringExtra(KFChatActivity.EXTRA_AVATAR).startsWith(ApiUrls.baseUrlWithSlash + "img/red.png"));
        // The chat screen is built from the captured intent, so it gets exactly the extras the app
        // sent.
        KFChatActivity screen = Robolectric.buildActivity(KFChatActivity.class, chat).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertTrue(Screens.texts(content).containsAll(Arrays.asList("客服小秘书", "YOUR_KEFU_WORKGROUP")));
        // The avatar is taken as the first child of the content's first child; a change to the
        // chat's layout moves it.
        ImageView avatar = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The image is fetched from the server URL set above, so its drawable arrives only after
        // the download.
        assertTrue(Screens.waitFor(() -> avatar.getDrawable() != null, 10000));
    }
}
