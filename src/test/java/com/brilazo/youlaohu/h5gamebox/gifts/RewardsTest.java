/*
 * Tests the rewards screens reached from the main screen's tabs: my gifts and the expired list,
 * red packets by kind, the daily sign-in and the notices, all against the stub API server.
 * tapOnTab opens the main screen on a tab, polls its list until a row with the text is laid out,
 * scrolling as it goes, and taps it. The screen that this starts is then built through
 * Screens.open. Server state is set up or read back through Users.post, so each on-screen result
 * is compared with what the API returns.
 */
package com.brilazo.youlaohu.h5gamebox.gifts;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.activity.AnnouncementActivity;
import com.brilazo.youlaohu.h5gamebox.activity.ExpiredGiftListActivity;
import com.brilazo.youlaohu.h5gamebox.activity.MyGiftPacketActivity;
import com.brilazo.youlaohu.h5gamebox.activity.MyRedPackgetActivity;
import com.brilazo.youlaohu.h5gamebox.activity.SignInActivity;
import com.brilazo.youlaohu.h5gamebox.activity.WebViewActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.RedPacketFragment;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My gifts, red packets, the daily sign-in and the notices. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * The application context, used for the clipboard service and for Users calls.
     */
    private Application app;
    /**
     * Kept from setUp for access to the application's recorded state.
     */
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        ApiServer.start();
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** Opens the main screen on the tab and taps the view found by id, or by its text in the tab's list. */
    private void tapOnTab(int tab, int listId, final String text) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(tab).performClick();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the found row back.
        final View[] found = new View[1];
        assertTrue(Screens.waitFor(() -> {
            RecyclerView list = main.findViewById(listId);
            // The list is null until the tab's view exists; the loop then looks only at rows that
            // are currently laid out.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            if (list != null) {
                // When no laid-out row holds the text, the list scrolls 100 pixels per poll so
                // later rows get laid out.
                list.scrollBy(0, 100);
            }
            return false;
        }, 10000));
        // Taps inside the matched row, which lets a row with several tappable parts hit the one
        // holding the text.
        tap(found[0], text);
    }

    /** Taps the nearest view with a click listener around the TextView of the text. */
    private static void tap(View root, String text) {
        View target = textView(root, text);
        // Climbs from the TextView to the nearest ancestor with a click listener, since row text
        // views often take no taps themselves.
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    private static View textView(View view, String text) {
        // Matches the whole text exactly, so "签到" does not match a longer label that contains it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = textView(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The sign-in state's text, once the list has laid out its header; else null. */
    private static String signState(Activity activity) {
        // sign_state sits in the list's header, so findViewById returns null until that header is
        // laid out.
        TextView state = activity.findViewById(R.id.sign_state);
        return state == null ? null : state.getText().toString();
    }

    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void myGiftsListTheUsersCodesAndTheExpiredListIsReachedFromThem() throws Exception {
        Users.logIn(app);
        // Receives gift 5 through the API first; the reply's "data" is the code, which must later
        // reach the clipboard from my gifts.
        String code = Users.post(app, "app/gift/receive", "id", "5").getString("data");
        tapOnTab(R.id.tab_mine, R.id.recycleview, "我的礼包");
        MyGiftPacketActivity mine = Screens.open(MyGiftPacketActivity.class);
        assertTrue(Screens.waitFor(() -> texts(mine).contains("方块跳跃"), 10000));
        // Tapping the game's row expands its gifts, showing the gift and its copy button.
        tap(mine.getWindow().getDecorView(), "方块跳跃");
        assertTrue(Screens.waitFor(() -> texts(mine).containsAll(Arrays.asList("豪华礼包", "复制")), 10000));
        tap(mine.getWindow().getDecorView(), "复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The check-out link opens the expired gifts list.
        mine.findViewById(R.id.tv_check_out).performClick();
        ExpiredGiftListActivity expired = Screens.open(ExpiredGiftListActivity.class);
        // A freshly received code is not expired, so the expired list shows its empty text and not
        // the code.
        assertTrue(Screens.waitFor(() -> texts(expired).contains("暂无数据"), 10000));
        assertFalse(texts(expired).toString().contains(code));
    }

    @Test
    public void redPacketsAreFiledUnderUnusedAndUsed() throws Exception {
        Users.logIn(app);
        tapOnTab(R.id.tab_mine, R.id.recycleview, "我的红包");
        MyRedPackgetActivity packets = Screens.open(MyRedPackgetActivity.class);
        // Slots indexed by each RedPacketFragment's "type" argument; the checks use 1 and 2.
        final View[] tabs = new View[3];
        assertTrue(Screens.waitFor(() -> {
            for (Fragment f : packets.getSupportFragmentManager().getFragments()) {
                // Only fragments whose view exists are taken, since the pager creates pages
                // lazily.
                if (f instanceof RedPacketFragment && f.getView() != null) {
                    tabs[f.getArguments().getInt("type")] = f.getView();
                }
            }
            // Waits until both kinds have loaded their packets from the server.
            return tabs[1] != null && tabs[2] != null && Screens.texts(tabs[1]).contains("新人红包")
                    && Screens.texts(tabs[2]).contains("充值红包");
        }, 10000));
        // Each kind lists only its own packets: no "充值红包" under type 1, and no "新人红包" or "游戏红包"
        // under type 2.
        assertFalse(Screens.texts(tabs[1]).contains("充值红包"));
        assertFalse(Screens.texts(tabs[2]).contains("新人红包"));
        assertFalse(Screens.texts(tabs[2]).contains("游戏红包"));
    }

    @Test
    public void theDailySignInCountsOnceADay() throws Exception {
        Users.logIn(app);
        tapOnTab(R.id.tab_h5game, R.id.listview, "签到");
        SignInActivity signIn = Screens.open(SignInActivity.class);
        // The state reads "签到" before the user has signed in today.
        assertTrue(Screens.waitFor(() -> "签到".equals(signState(signIn)), 10000));
        signIn.findViewById(R.id.sign_in).performClick();
        assertTrue(Screens.waitFor(() -> "今日已签到".equals(signState(signIn)), 10000));
        // The gold total shown after signing in must equal what the server reports for the
        // profile.
        int gold = Users.post(app, "app/profile/goldcoin").getJSONObject("data").getInt("goldcoin");
        assertEquals("总金币: " + gold, ((TextView) signIn.findViewById(R.id.tv_total_gold)).getText().toString());

        // A second screen built from the same intent loads the state again from the server and
        // already shows "今日已签到".
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class, signIn.getIntent()).setup().visible().get();
        assertTrue(Screens.waitFor(() -> "今日已签到".equals(signState(again)), 10000));
        again.findViewById(R.id.sign_in).performClick();
        // Waits the full 300 ms, since the condition is never true, so any reply to the second tap
        // would have arrived.
        Screens.waitFor(() -> false, 300);
        // A second sign-in on the same day leaves the server's gold total unchanged.
        assertEquals(gold, Users.post(app, "app/profile/goldcoin").getJSONObject("data").getInt("goldcoin"));
    }

    @Test
    public void aNoticeOpensAsAWebPage() throws Exception {
        // Needs no login; notices are read while signed out.
        tapOnTab(R.id.tab_h5game, R.id.listview, "公告");
        AnnouncementActivity notices = Screens.open(AnnouncementActivity.class);
        assertTrue(Screens.waitFor(() -> texts(notices).contains("新版本上线公告"), 10000));
        tap(notices.getWindow().getDecorView(), "新版本上线公告");
        WebViewActivity page = Screens.open(WebViewActivity.class);
        // The notice row opens WebViewActivity with the notice's URL under "EXTRA_URL".
        assertTrue(page.getIntent().getStringExtra("EXTRA_URL").endsWith("/notice/1.html"));
        assertTrue(texts(page).contains("新版本上线公告"));
    }
}
