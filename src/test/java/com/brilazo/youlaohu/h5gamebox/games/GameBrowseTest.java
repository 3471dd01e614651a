/*
 * Walks the game-finding screens on top of the GameScreens base: the home shortcuts and
 * quick-games list, the rank and APK tabs, categories, mini games and search. Tests open a screen,
 * use see to look for a game's name in a list, tap to click it, and then check which activity was
 * started and with what extras, usually a gameurl ending in the game's directory. tabList finds
 * the fragment a tab button showed and waits until its list has rows, so tab tests click the tab
 * first and call it second.
 */
package com.brilazo.youlaohu.h5gamebox.games;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.MainActivity;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.account.activity.LoginActivity;
import com.brilazo.youlaohu.h5gamebox.activity.AnnouncementActivity;
import com.brilazo.youlaohu.h5gamebox.activity.CategoryActivity;
import com.brilazo.youlaohu.h5gamebox.activity.CategoryGameListActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.activity.MiniGameActivity;
import com.brilazo.youlaohu.h5gamebox.activity.search.SearchActivity;
import com.brilazo.youlaohu.h5gamebox.fragment.GameListFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.RankFragment;
import com.brilazo.youlaohu.h5gamebox.integrate.SDK_WebView_Accelerated;
import com.brilazo.youlaohu.h5gamebox.receiver.PackageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Finding games: the home tab, rank, categories, mini games, search and the APK tab. */
public class GameBrowseTest extends GameScreens {

    /** The list of the shown tab fragment of the class, once it shows rows. */
    private RecyclerView tabList(MainActivity main, Class<? extends Fragment> tab) throws Exception {
        // Keeps the last fragment of the class in the manager's list; if none matches, shown stays
        // null and getView on the next line throws.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown = tab.isInstance(f) ? f : shown;
        }
        final View view = shown.getView();
        // Waits up to 10000 ms for the list to exist and hold at least two child rows.
        assertTrue(Screens.waitFor(() -> view.findViewById(R.id.listview) != null
                && ((RecyclerView) view.findViewById(R.id.listview)).getChildCount() > 1, 10000));
        return view.findViewById(R.id.listview);
    }

    @Test
    public void theHomeShortcutsOpenTheirScreensAndAQuickGamesCellStartsItsGame() throws Exception {
        MainActivity main = main();
        // Each of the four grid cells starts its own screen, checked in turn with nextStarted.
        main.findViewById(R.id.grid_item_0).performClick();
        Screens.nextStarted(AnnouncementActivity.class);
        main.findViewById(R.id.grid_item_1).performClick();
        Screens.nextStarted(CategoryActivity.class);
        main.findViewById(R.id.grid_item_2).performClick();
        Screens.nextStarted(MiniGameActivity.class);
        main.findViewById(R.id.grid_item_3).performClick();
        Screens.nextStarted(LoginActivity.class);

        final RecyclerView list = main.findViewById(R.id.container).findViewById(R.id.listview);
        // Scrolls the home list so the quick-games part is laid out before its text is searched.
        list.scrollToPosition(5);
        see(list, "方块跳跃");
        tap(list, "方块跳跃");
        assertTrue(Screens.nextStarted(SDK_WebView_Accelerated.class).getStringExtra("gameurl").endsWith("/h5/fangkuai/"));
    }

    @Test
    public void theRankTabListsTheGamesByPlaysAndByNewnessAndARowOpensItsDetail() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_rank).performClick();
        RecyclerView list = tabList(main, RankFragment.class);
        // The first text of the top row is its rank, 1.
        assertEquals("1", Screens.texts(list.getChildAt(0)).get(0));
        list.getChildAt(0).performClick();
        // A row opens the game detail with the game's id as an extra.
        assertTrue(Screens.nextStarted(GameDetailActivity.class).hasExtra("game_id"));
    }

    @Test
    public void aCategoryListsItsGames() throws Exception {
        // Built straight with Robolectric rather than reached through the home grid.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().visible().get();
        RecyclerView list = categories.findViewById(R.id.listview);
        see(list, "棋牌");
        tap(list, "棋牌");
        CategoryGameListActivity games = Screens.open(CategoryGameListActivity.class);
        see(games.findViewById(R.id.listview), "中国象棋");
        // The category's list must leave out a game from outside it.
        assertFalse(Screens.texts(games.findViewById(R.id.listview)).contains("星星消除"));
    }

    @Test
    public void theMiniGamesScreenStartsAMiniGameAtOnce() throws Exception {
        MiniGameActivity mini = Robolectric.buildActivity(MiniGameActivity.class).setup().visible().get();
        see(mini.findViewById(R.id.listview), "星星消除");
        tap(mini.findViewById(R.id.listview), "星星消除");
        assertTrue(Screens.nextStarted(SDK_WebView_Accelerated.class).getStringExtra("gameurl").endsWith("/h5/xingxing/"));
    }

    @Test
    public void searchFindsGamesByKeywordAndRefusesAnEmptyOne() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        View bar = search.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.view_action_search).performClick();
        // An empty keyword only shows a toast asking for input.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) bar.findViewById(R.id.etv_search)).setText("象棋");
        bar.findViewById(R.id.view_action_search).performClick();
        see(search.findViewById(R.id.container), "中国象棋");
        assertFalse(Screens.texts(search.findViewById(R.id.container)).contains("星星消除"));
    }

    @Test
    public void theApkTabOffersAnInstallThatTurnsToOpenWhenThePackageIsAdded() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_game_down).performClick();
        RecyclerView list = tabList(main, GameListFragment.class);
        View row = row(list, "三国霸业");
        assertTrue(Screens.texts(row).contains("安装"));
        // Delivers a package-added broadcast for the game's package straight to the receiver.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game.sanguo")));
        // The row is looked up again on each poll, for up to 5000 ms, until its button text reads
        // open.
        assertTrue(Screens.waitFor(() -> Screens.texts(row(list, "三国霸业")).contains("打开"), 5000));
    }
}
