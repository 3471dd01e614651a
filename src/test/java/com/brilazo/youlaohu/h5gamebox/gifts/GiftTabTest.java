/*
 * Exercises the gift tab of the main screen against the stub API server: opening a gift's detail,
 * sharing it, and receiving a code from a row. openFirstGame builds the main screen and stores it
 * in the main field, which list() and claim read, so it must run before either of them in each
 * test. claim taps a row's receive button and then checks three effects together: the dialog shows
 * a code, the row's button changes, and the copy button fills the clipboard. The last test first
 * uses up one gift's codes through the API with other registered users, then claims it through the
 * screen.
 */
package com.brilazo.youlaohu.h5gamebox.gifts;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.activity.GiftDetailActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftListFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftPagerFragment;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift tab: a gift's detail and its share, receiving and picking up a code. */
@RunWith(RobolectricTestRunner.class)
public class GiftTabTest {
    /**
     * Set fresh in each setUp; it serves as the context for building intents and for the clipboard
     * service.
     */
    private Application app;
    /**
     * Set only by openFirstGame; list() and claim read it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        ApiServer.start();
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the gift tab, expands the first game (星星消除) and returns its list. */
    private RecyclerView openFirstGame() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.tab_gift_packet).performClick();
        // list() is null until the tab's fragment has created its view, so it is checked before
        // its texts are read.
        assertTrue(Screens.waitFor(() -> list() != null && Screens.texts(list()).contains("星星消除"), 10000));
        // Row 0 is the first game; tapping it expands that game's gifts into the rows below it,
        // which the tests then address from index 1.
        list().getChildAt(0).performClick();
        // The condition is never true, so this only waits out the 100 ms to let the expansion
        // settle.
        Screens.waitFor(() -> false, 100);
        return list();
    }

    private RecyclerView list() {
        // Looks inside the gift view pager, since the id listview alone could also match lists on
        // other tabs of the main screen.
        return main.findViewById(R.id.gift_viewpager).findViewById(R.id.listview);
    }

    /** Taps the row's button; returns the code the dialog shows, after checking that the row now
     * offers the copy and that the dialog's copy button puts the code on the clipboard. */
    private String claim(int row) throws Exception {
        ((View) list().getChildAt(row).findViewById(R.id.btn_receive)).performClick();
        Fragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GiftPagerFragment) {
                // The gift list is taken as the pager fragment's first child fragment; the
                // assertion after the loop fails if that is not a GiftListFragment.
                tab = f.getChildFragmentManager().getFragments().get(0);
            }
        }
        assertTrue(tab instanceof GiftListFragment);
        final Fragment giftList = tab;
        // The dialog fragment is added asynchronously after the server replies, so the test polls
        // for its tag before reading it.
        assertTrue(Screens.waitFor(() -> giftList.getChildFragmentManager().findFragmentByTag("gift_received") != null, 10000));
        // Gives the dialog's view time to be created before getDialog() is read.
        Screens.waitFor(() -> false, 100);
        DialogFragment dialog = (DialogFragment) giftList.getChildFragmentManager().findFragmentByTag("gift_received");
        String code = ((TextView) dialog.getDialog().findViewById(R.id.tv_code)).getText().toString();
        // After a claim, the row's button text turns to "复制" while the dialog is still shown.
        assertEquals("复制", ((TextView) list().getChildAt(row).findViewById(R.id.btn_receive)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        return code;
    }

    @Test
    public void aGiftsRowOpensItsDetail() throws Exception {
        // Row 1 is the first gift under the expanded game; a tap records a start of
        // GiftDetailActivity, which the test then builds itself.
        openFirstGame().getChildAt(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), intent.getComponent().getClassName());
        GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().visible().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView()).containsAll(
                Arrays.asList("新手礼包", "礼包内容", "金币x500，体力x20")), 10000));
    }

    @Test
    public void aGiftIsSharedFromItsDetailThroughTheShareDialog() throws Exception {
        // Opens a detail directly by gift_id, with no tab involved.
        Intent intent = new Intent(app, GiftDetailActivity.class).putExtra("gift_id", "5");
        GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().visible().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView()).contains("礼包内容"), 10000));
        // The share menu item adds a dialog fragment tagged "share".
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Screens.waitFor(() -> false, 100);
        DialogFragment share = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("share");
        // The WeChat option ends in a start of the app's WXEntryActivity carrying a response error
        // code; 0 is expected, and -1 is only the default when the extra is absent.
        share.getDialog().findViewById(R.id.img_share_wexin).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brilazo.youlaohu.wxapi.WXEntryActivity", sent.getComponent().getClassName());
        assertEquals(0, sent.getIntExtra("_wxapi_baseresp_errcode", -1));
    }

    @Test
    public void aGiftReceivedFromTheTabShowsTheServersCodeWhichTheRowThenOffersToCopy() throws Exception {
        Users.logIn(app);
        RecyclerView list = openFirstGame();
        assertEquals("新手礼包", ((TextView) list.getChildAt(1).findViewById(R.id.tv_gift_title)).getText().toString());
        // The code comes from the server's gift 1 pool, which the prefix "YLH01-" identifies.
        assertTrue(claim(1).startsWith("YLH01-"));
    }

    @Test
    public void aGiftWithNoCodesLeftIsPickedUpFromTheTabAsACodeAlreadyHandedOut() throws Exception {
        // Three registrations, each followed by a receive of gift 2 through the API, bring its row
        // to "剩余0/3".
        for (int i = 0; i < 3; i++) {
            Users.register(app);
            Users.post(app, "app/gift/receive", "id", "2");
        }
        Users.logIn(app);
        RecyclerView list = openFirstGame();
        assertTrue(Screens.texts(list.getChildAt(2)).containsAll(Arrays.asList("豪华礼包", "剩余0/3")));
        // Even with the remaining count at 0, the signed-in user still gets a code with gift 2's
        // prefix.
        assertTrue(claim(2).startsWith("YLH02-"));
    }
}
