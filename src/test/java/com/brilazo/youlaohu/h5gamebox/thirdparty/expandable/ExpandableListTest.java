/*
 * Puts GiftSectionAdapter into a RecyclerView set as the content of a plain activity and feeds it
 * two groups built here, without any server, so only the adapter's expanding and collapsing is
 * exercised.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.Screens;
import com.brilazo.youlaohu.h5gamebox.adapter.GiftSectionAdapter;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftItem;
import com.brilazo.youlaohu.h5gamebox.model.gift.GiftPageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The gift list's game groups (GiftSectionAdapter on ExpandableRecyclerAdapter): a group starts
 * closed, a click on it shows its gifts, a second click hides them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandableListTest {

    /**
     * Every gift gets the same counts, 10 in total and 5 remaining, so only the id, title and game
     * differ.
     */
    private static GiftItem gift(String id, String title, String gameId, String gameName) {
        GiftItem gift = new GiftItem();
        gift.setId(id);
        gift.setTitle(title);
        gift.setGameId(gameId);
        gift.setGameName(gameName);
        gift.setTotal(10);
        gift.setRemaining(5);
        return gift;
    }

    /**
     * A group is a GiftPageData holding its gifts; each group here holds gifts of a single game.
     */
    private static GiftPageData group(GiftItem... gifts) {
        GiftPageData group = new GiftPageData();
        group.setItems(Arrays.asList(gifts));
        return group;
    }

    @Test
    public void clickingAGroupShowsItsGiftsAndClickingAgainHidesThem() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        GiftSectionAdapter adapter = new GiftSectionAdapter(activity, list, null, null);
        list.setAdapter(adapter);
        adapter.setItems(Arrays.asList(
                group(gift("1", "新手礼包", "g1", "星际远征"), gift("2", "豪华礼包", "g1", "星际远征")),
                group(gift("3", "节日礼包", "g2", "三国风云"))));
        // Runs the posted layout so that the rows exist before they are counted.
        ShadowLooper.idleMainLooper();
        // Two rows, one header per group, and no gift rows while both groups are closed.
        assertEquals(2, list.getChildCount());
        assertFalse(Screens.texts(list).contains("新手礼包"));
        // A closed group's arrow is turned to -90 degrees.
        assertEquals(-90f, list.getChildAt(0).findViewById(R.id.iv_arrow).getRotation(), 0f);

        list.getChildAt(0).performClick();
        // Opening the first group inserts its two gifts: 2 headers plus 2 gifts gives 4 rows. The
        // change may be animated, hence the polling.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 4, 2000));
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("新手礼包", "豪华礼包")));
        // The second group stays closed.
        assertFalse(Screens.texts(list).contains("节日礼包"));

        // The first group's header is still child 0 after the inserts, so a second click on it
        // closes the group and brings the list back to 2 rows.
        list.getChildAt(0).performClick();
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2, 2000));
        assertFalse(Screens.texts(list).contains("新手礼包"));
    }
}
