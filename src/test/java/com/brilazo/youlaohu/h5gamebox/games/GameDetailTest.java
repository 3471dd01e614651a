/*
 * Covers a game's detail screen, the favourites screen and the play history, each test starting as
 * a new guest through newGuest. Favourite state is read from the title of the toolbar's favourite
 * item and cross-checked on the server by posting to the collection endpoints, whose reply is
 * searched for a game's directory. Sharing is checked through the url argument of the dialog
 * fragment tagged "share", and history is seeded by posting once to each game's h5 directory.
 */
package com.brilazo.youlaohu.h5gamebox.games;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.activity.FavoriteGameActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.activity.PlayHistoryActivity;
import com.brilazo.youlaohu.h5gamebox.integrate.SDK_WebView_Accelerated;
import com.brilazo.youlaohu.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game's detail (favourite, share, start), the favourites screen and the play history. */
public class GameDetailTest extends GameScreens {

    private CharSequence favouriteItem(GameDetailActivity detail) {
        // The favourite item's title flips between the add and cancel labels, so it shows whether
        // the game is a favourite.
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_favorite).getTitle();
    }

    private RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.listview);
    }

    @Test
    public void aGamesDetailAddsItToTheFavouritesRemovesItSharesItsLinkAndStartsIt() throws Exception {
        newGuest();
        MainActivity main = main();
        row(list(main), "星星消除").performClick();
        final GameDetailActivity detail = Screens.open(GameDetailActivity.class);
        see(detail.findViewById(R.id.toolbar), "星星消除");

        // The first click adds the favourite; the title changes only after the server confirms,
        // hence the wait.
        shadowOf(detail).clickMenuItem(R.id.action_favorite);
        assertTrue(Screens.waitFor(() -> "取消收藏".contentEquals(favouriteItem(detail)), 10000));
        // A separate favourites screen confirms the game is listed there while it is a favourite.
        FavoriteGameActivity favourites = Robolectric.buildActivity(FavoriteGameActivity.class).setup().visible().get();
        see(list(favourites), "星星消除");
        shadowOf(detail).clickMenuItem(R.id.action_favorite);
        assertTrue(Screens.waitFor(() -> "收藏".contentEquals(favouriteItem(detail)), 10000));
        // After the second click, page 1 of the server's collection no longer mentions the game's
        // directory.
        assertFalse(post("app/collection/i/", "page=1").contains("xingxing"));

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // Idles the main looper so the share dialog fragment is added before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper();
        DialogFragment share = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("share");
        assertTrue(share.getArguments().getString("url").endsWith("/h5/xingxing/"));
        // The WeChat button in the share dialog starts WXEntryActivity.
        share.getDialog().findViewById(R.id.img_share_wexin).performClick();
        Screens.nextStarted(WXEntryActivity.class);

        View start = withText(detail.getWindow().getDecorView(), "开始游戏");
        // The start button must have height and its top must not rise above the list's bottom; a
        // list at y 100 that is 500 high needs the button at 600 or lower.
        int[] listAt = new int[2], startAt = new int[2];
        list(detail).getLocationOnScreen(listAt);
        start.getLocationOnScreen(startAt);
        assertTrue(start.getHeight() > 0 && listAt[1] + list(detail).getHeight() <= startAt[1]);
        tap(detail.getWindow().getDecorView(), "开始游戏");
        assertTrue(Screens.nextStarted(SDK_WebView_Accelerated.class).getStringExtra("gameurl").endsWith("/h5/xingxing/"));
    }

    @Test
    public void theFavouritesAreEditedAllSelectedAndDeletedAtOnce() throws Exception {
        newGuest();
        // Two games are added straight on the server, so the screen starts with both listed.
        post("app/collection/add/", "gid=2");
        post("app/collection/add/", "gid=5");
        FavoriteGameActivity favourites = Robolectric.buildActivity(FavoriteGameActivity.class).setup().visible().get();
        see(list(favourites), "方块跳跃");
        see(list(favourites), "欢乐斗地主");

        // The action button turns on edit mode, which shows the footer with select-all and remove.
        favourites.getSupportActionBar().getCustomView().findViewById(R.id.view_action).performClick();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.foot_view).getVisibility());
        favourites.findViewById(R.id.tv_selectall).performClick();
        // After select-all, the same view reads as cancel-all.
        assertEquals("取消全选", ((android.widget.TextView) favourites.findViewById(R.id.tv_selectall)).getText().toString());
        favourites.findViewById(R.id.tv_remove).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The server is polled first, then the list, which must end up empty.
        assertTrue(Screens.waitFor(() -> !post("app/collection/i/", "page=1").contains("fangkuai"), 10000));
        assertTrue(Screens.waitFor(() -> Screens.texts(list(favourites)).isEmpty(), 10000));
        assertFalse(post("app/collection/i/", "page=1").contains("doudizhu"));
    }

    @Test
    public void thePlayHistoryPagesToItsThirdPage() throws Exception {
        newGuest();
        // Thirty directories; posting each records one play for the guest.
        String[] dirs = {"xingxing", "fangkuai", "saiche", "taikong", "doudizhu", "huarongdao", "renzhe", "tanke", "xiangqi", "shuiguo",
                "tanchishe", "feiji", "wuziqi", "paozhe", "quanwang", "lianliankan", "gongjian", "majiang", "huaban", "paopao",
                "shudu", "jiangshi", "tiaoyitiao", "weiqi", "gongfu", "xiaoxiao", "juji", "dezhou", "conglin", "migong"};
        for (String dir : dirs) {
            post("h5/" + dir + "/", "");
        }
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class).setup().visible().get();
        final RecyclerView list = list(history);
        // Waits for the list to show a game's name before paging starts.
        see(list, "迷宫大师");
        // 30 games are three pages of the grid; each end of the list reached asks for the next.
        assertTrue(Screens.waitFor(() -> {
            // Scrolled to the last item on every poll; 星星消除, whose directory was posted first, is
            // expected only once the later pages have loaded.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.texts(list).contains("星星消除");
        }, 10000));
    }
}
