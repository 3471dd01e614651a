/*
 * Each test opens a new AnnouncementActivity, waits for the first page and then drives paging by
 * scrolling to the adapter's last position, the footer. One test follows the pages to the end and
 * checks that no load starts after the last page. The other fails a page by reporting the network
 * as down and recovers through the footer's reload button.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.activity.AnnouncementActivity;
import com.brilazo.youlaohu.stub.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The paging rules every list screen rests on (ListDataHelper, PagedListAdapter and its footer),
 * driven through the announcement list: the server holds 8 notices, 6 to a page.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedListTest {
    private AnnouncementActivity activity;
    private RecyclerView list;

    /**
     * Runs once before both tests, so they share one server and its 8 notices.
     */
    @BeforeClass
    public static void startServer() {
        ApiServer.start();
        Screens.forgetEarlierScreens();
    }

    @Before
    public void openFirstPage() throws Exception {
        activity = Robolectric.setupActivity(AnnouncementActivity.class);
        list = (RecyclerView) activity.findViewById(R.id.listview);
        // 6 notices and the footer row
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7, 10000));
    }

    private void scrollToEnd() {
        // Scrolling to the footer's position is what starts loading the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    private View footer() {
        // findViewByPosition gives null while the footer is not laid out, hence the null checks in
        // the polled conditions.
        return list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
    }

    private void setOnline(boolean online) {
        // Sets the shadow's active network to a Wi-Fi network, connected or disconnected, so the
        // list's loading sees the chosen state.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
    }

    @Test
    public void reachingTheLastRowLoadsTheNextPageUntilTheLastPageThenAsksNoMore() throws Exception {
        scrollToEnd();
        // The second page adds the last 2 notices: 8 notices plus the footer gives 9 rows.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 9, 10000));
        // the last page: the footer row is collapsed ("no more")
        scrollToEnd();
        assertTrue(Screens.waitFor(() -> footer() != null && footer().getVisibility() == View.GONE, 5000));

        // coming back to the last row starts no further load (a load would show the footer's spinner)
        list.scrollToPosition(0);
        // Idling runs the scroll's layout and anything it posted, so a load it started would
        // already show before the checks.
        ShadowLooper.idleMainLooper();
        scrollToEnd();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, footer().getVisibility());
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageShowsTheErrorInTheFooterAndItsReloadButtonLoadsThePageAgain() throws Exception {
        // Going offline before reaching the end makes the second page's request fail.
        setOnline(false);
        scrollToEnd();
        assertTrue(Screens.waitFor(() -> footer() != null
                && footer().findViewById(R.id.error_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals(activity.getString(R.string.no_network),
                ((TextView) footer().findViewById(R.id.tv_err_msg)).getText().toString());
        // The failed page adds no rows.
        assertEquals(7, list.getAdapter().getItemCount());

        setOnline(true);
        // Back online, reloading fetches the same second page, ending at 9 rows.
        footer().findViewById(R.id.reload).performClick();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 9, 10000));
    }
}
