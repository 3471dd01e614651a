/*
 * Runs the app's start and its main screen under Robolectric against the local ApiServer: the
 * splash screen and its handover, a session check, the launch ad, the tabs and toolbar, and the
 * update download. Each setUp starts the server and clears what earlier tests left in the shared
 * sandbox before taking this test's application. Robolectric only records the activities and
 * services the app starts, so each test picks the intents it follows from the shadow application's
 * queues and builds them itself. Screens.waitFor runs the main looper while replies from
 * background threads arrive.
 */
package com.brilazo.youlaohu.h5gamebox;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.account.AccountManager;
import com.brilazo.youlaohu.h5gamebox.account.model.UserInfo2;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.activity.SettingActivity;
import com.brilazo.youlaohu.h5gamebox.activity.search.SearchActivity;
import com.brilazo.youlaohu.h5gamebox.ad.AdPrefs;
import com.brilazo.youlaohu.h5gamebox.ad.GetAdService;
import com.brilazo.youlaohu.h5gamebox.fragment.GameListFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.GiftPagerFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.IndexFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.RankFragment;
import com.brilazo.youlaohu.h5gamebox.fragment.UserPageFragment;
import com.brilazo.youlaohu.h5gamebox.thirdparty.http.HttpClient;
import com.brilazo.youlaohu.h5gamebox.update.UpdateVersionService;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start as its users start it, against the API server stand-in. StartTest#start is
 * also the start command: it prints what the home tab shows and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private Application app;
    /**
     * Holds the queues of activities and services the app asked to start; the tests and
     * runStartedService take intents from them, and each take removes that intent.
     */
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        // Comes before any screen is built, since building one may already send requests to the
        // server.
        ApiServer.start();
        // Must run before this test's screens register receivers, so only this test's fragments
        // hear its broadcasts.
        Screens.forgetEarlierScreens();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    /** Runs the launcher until it hands over, and returns the intent it started. */
    private Intent runLauncher(final LauncherActivity launcher) throws Exception {
        // The launcher finishing marks its handover; the looper clock moves 50 ms a turn, so a
        // timed handover comes due within the 20 s of real time.
        assertTrue(Screens.waitFor(launcher::isFinishing, 20000));
        // Skips any other queued start, such as a permission request, and fails if no MainActivity
        // intent was queued.
        return Screens.nextStarted(MainActivity.class);
    }

    /**
     * Several tab fragments can sit in the manager at once, so the shown one is taken to be the
     * first with a visible menu and a VISIBLE view; null when none matches, which fails the
     * instanceof checks.
     */
    private Fragment shownFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null && f.getView().getVisibility() == View.VISIBLE) {
                return f;
            }
        }
        return null;
    }

    private String actionBarTitle(MainActivity main) {
        // The tab's name is read from the R.id.title view inside the custom action bar view.
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    private <T extends android.app.Service> void runStartedService(Class<T> service) {
        // Service intents queued before the wanted one are taken and dropped; if no intent names
        // the class, getNextStartedService gives null and the loop ends in a NullPointerException.
        Intent intent = shadowApp.getNextStartedService();
        while (!service.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowApp.getNextStartedService();
        }
        // Flags 0 and startId 1 deliver the intent as a first start of the service.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    @Test
    public void start() throws Exception {
        // Built without an intent, as the launcher icon starts it; setup runs create, start and
        // resume.
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.gifview).getVisibility());
        // Returns the intent handed to MainActivity, which is built from it below so it sees the
        // same extras.
        Intent next = runLauncher(launcher);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.iv_logo_anim).getVisibility());

        // visible() attaches the window, so the views get laid out and can be drawn into the
        // screenshot.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertTrue(shownFragment(main) instanceof IndexFragment);
        final RecyclerView list = main.findViewById(R.id.container).findViewById(R.id.listview);
        // The list fills only once the server's game list reply has been handled on the looper, so
        // its texts are polled for up to 20 s.
        assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("星星消除"), 20000));
        System.out.println("The home tab shows: " + Screens.texts(main.getWindow().getDecorView()));
        // The NATIVE graphics mode set on the class makes draw() render real pixels; the path is
        // relative to the working folder.
        Screens.shot(main, "target/start.png");
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsLoggedOutAtTheStartAndSkipOpensTheMainScreen() throws Exception {
        // Marks the first launch as used, so this start is not a first launch.
        AppUtils.consumeFirstLaunch(app);
        UserInfo2 user = new UserInfo2();
        user.uid = "99999";
        user.nickname = "旧用户";
        AccountManager.saveUserInfo(app, user);
        HttpClient.addCookie(app, "YLHSESSID=lapsed;domain=127.0.0.1;path=/");
        assertTrue(AccountManager.isLoggedIn(app));

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher checks the session with the server at start; once that check is done, the
        // unknown session has logged the app out.
        assertTrue(Screens.waitFor(() -> AccountManager.hasCheckedExpired(app), 10000));
        assertFalse(AccountManager.isLoggedIn(app));
        // The skip button finishes the launcher within the click itself, with no looper time
        // passing.
        launcher.findViewById(R.id.btn_jump).performClick();
        assertTrue(launcher.isFinishing());
        Screens.nextStarted(MainActivity.class);
    }

    @Test
    public void backOnTheSplashScreenOpensNoMainScreenAfterIt() throws Exception {
        AppUtils.consumeFirstLaunch(app);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Back and then the full teardown; the 5 s of looper time that follows lets any handover
        // the launcher had scheduled come due, and no queued start may be MainActivity.
        launcher.get().onBackPressed();
        launcher.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        for (Intent started = shadowApp.getNextStartedActivity(); started != null; started = shadowApp.getNextStartedActivity()) {
            assertFalse(MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void theAdFetchedAtOneStartShowsAtTheNextAndItsTapOpensItsTarget() throws Exception {
        AppUtils.consumeFirstLaunch(app);
        // The first start only serves to start GetAdService, which is run by hand; its controller
        // is not kept.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        runStartedService(GetAdService.class);
        // The ad counts as fetched once its image path is saved and the file exists there.
        assertTrue(Screens.waitFor(() -> AdPrefs.getImagePath(app) != null && new File(AdPrefs.getImagePath(app)).exists(), 10000));

        // The second start finds the saved ad: iv_launch shows it, iv_launch_2 stays hidden and
        // the skip button shows.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.iv_launch).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.iv_launch_2).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_jump).getVisibility());
        // Tapping the ad hands over with the ad's target in the extras, here ad_type "1".
        launcher.findViewById(R.id.iv_launch).performClick();
        Intent next = runLauncher(launcher);
        assertEquals("1", next.getStringExtra("ad_type"));

        // MainActivity reads the ad extras at setup and starts GameDetailActivity for game "1"
        // straight away.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent detail = Screens.nextStarted(GameDetailActivity.class);
        assertEquals("1", detail.getStringExtra("game_id"));
    }

    @Test
    public void theTabsSwapScreensAndToolbarsTheToolbarButtonsOpenSearchAndSettingsAndBackTwiceQuits() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The tab bar can take looper time to appear; clicking a tab before it is visible would
        // test nothing.
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tab_game_down).getVisibility() == View.VISIBLE, 10000));

        main.findViewById(R.id.tab_rank).performClick();
        assertTrue(shownFragment(main) instanceof RankFragment);
        assertEquals("排行", actionBarTitle(main));
        main.findViewById(R.id.tab_game_down).performClick();
        assertTrue(shownFragment(main) instanceof GameListFragment);
        assertEquals("手游", actionBarTitle(main));
        main.findViewById(R.id.tab_gift_packet).performClick();
        assertTrue(shownFragment(main) instanceof GiftPagerFragment);
        assertEquals("礼包", actionBarTitle(main));
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(shownFragment(main) instanceof UserPageFragment);
        // On the mine tab the action view of the toolbar leads to the settings screen.
        main.getSupportActionBar().getCustomView().findViewById(R.id.view_action).performClick();
        Screens.nextStarted(SettingActivity.class);

        main.findViewById(R.id.tab_h5game).performClick();
        assertTrue(shownFragment(main) instanceof IndexFragment);
        // After returning to the home tab the container still holds one child, so tab switches do
        // not stack views.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
        main.getSupportActionBar().getCustomView().findViewById(R.id.action_search).performClick();
        Screens.nextStarted(SearchActivity.class);

        // The first back leaves the main screen open; a second right after finishes it, with no
        // looper time between the two.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhoseDownloadEndsInTheInstaller() throws Exception {
        // An active Wi-Fi network is set before the main screen is built; the connectivity
        // broadcast below is what this test relies on to start UpdateVersionService.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(MainActivity.class).setup().visible();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A condition that never holds just runs the looper for about 100 ms of real time so
        // posted work runs; the result is ignored.
        Screens.waitFor(() -> false, 100);
        // The first run of the service asks the server for the version and, the server's being
        // newer, shows the update dialog.
        runStartedService(UpdateVersionService.class);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> false, 100);

        // Accepting starts UpdateVersionService again, this time for the download, which is also
        // run by hand.
        runStartedService(UpdateVersionService.class);
        assertTrue(Screens.waitFor(() -> {
            // Peeks so the installer intent stays queued for the take below.
            Intent started = shadowApp.peekNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        }, 20000));
        Intent install = shadowApp.getNextStartedActivity();
        // The download ends in a view intent with the APK MIME type, which opens the package
        // installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
