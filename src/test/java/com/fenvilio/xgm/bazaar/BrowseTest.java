/*
 * Robolectric tests of the bazaar tab's list, run against a StubServer that
 * TestSupport.freshServer resets before each test. The tests check which rows are listed and which
 * detail screen a tapped row starts. They also check the prompt given to an account with no
 * school, and paging when the list is flung down and back up. Each test opens the main screen for
 * a seeded account through the Bazaar helper and clicks views directly. Asynchronous results are
 * polled with TestSupport.waitFor rather than asserted at once.
 */
package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.Store;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.v2.BazaarAct;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;
import com.fenvilio.xgm.views.v2.InviteDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void browseOpensItemsAndInvites() {
        MainAct main = Bazaar.main("13800000001");
        BazaarAct bazaar = Bazaar.tab(main);
        ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        // Five rows are the seeded posts this account sees; the paging test adds eight more,
        // making thirteen, of which the first page holds ten.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("¥1500", Bazaar.text(Bazaar.row(list, "出二手单反相机"), R.id.item_find_tv_price));

        // Both rows are tapped on the same layout, and only the started intent's class tells a
        // sale item (BazaarDetailAct) from an invite (InviteDetailAct).
        Bazaar.row(list, "出二手单反相机").findViewById(R.id.item_find_layout_all).performClick();
        Intent item = TestSupport.nextStarted(main);
        assertEquals(BazaarDetailAct.class.getName(), item.getComponent().getClassName());
        Bazaar.row(list, "周末一起去爬香山").findViewById(R.id.item_find_layout_all).performClick();
        Intent invite = TestSupport.nextStarted(main);
        assertEquals(InviteDetailAct.class.getName(), invite.getComponent().getClassName());
    }

    @Test
    public void aUserWithoutSchoolIsAskedToCompleteTheProfile() {
        MainAct main = Bazaar.main("13800000006");
        main.findViewById(R.id.main_tab_bazaar).performClick();
        // The prompt is polled rather than asserted at once, since it may appear after the click
        // has returned.
        TestSupport.waitFor(() -> "完善个人信息才可以看哦".equals(Bazaar.toast()));
    }

    @Test
    public void pagesAtTheBottomAndReloadsAtTheTop() {
        Store st = StubServer.store();
        // Each added row is dated three days back and one millisecond older than the row before
        // it, so i = 8 is the oldest and ends the list at position 12.
        for (int i = 1; i <= 8; i++) {
            st.add("bazaars", Row.of("type_id", 1, "user_id", 3, "university_id", 3, "topic", "旧书" + i, "content", "便宜出",
                    "price", "10", "publicity", "0", "phone", "13800000003", "images", new ArrayList<String>(),
                    "browsers", 0, "is_done", false, "is_delete", false, "create_time", st.now() - 3 * 86400000L - i,
                    "update_time", st.now()));
        }
        // a finger on the screen: the list is in touch mode, with no selected row to go back to
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        BazaarAct bazaar = Bazaar.tab(Bazaar.main("13800000001"));
        final ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        // Only the first page of ten is loaded; the remaining three rows need a scroll to the
        // bottom.
        assertEquals(10, list.getCount());

        // A positive velocity scrolls toward the bottom and brings the next page; the negative
        // fling that follows returns to the top, which reloads the list and drops it back to ten
        // rows.
        fling(list, 20000);
        TestSupport.waitFor(() -> list.getCount() == 13);
        assertEquals("旧书8", Bazaar.text(list.getAdapter().getView(12, null, list), R.id.item_find_tv_topic));
        fling(list, -20000);
        TestSupport.waitFor(() -> list.getCount() == 10);
        // After the reload the list sits at its first row, and that row is the newest seeded post
        // again.
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("捡到一把雨伞", Bazaar.text(list.getAdapter().getView(0, null, list), R.id.item_find_tv_topic));
    }

    /** Flings the list and lets it come to rest, as a person's swipe does. */
    private static void fling(ListView list, int velocity) {
        // Five seconds of clock time let the fling finish and its scroll callbacks run before the
        // caller starts polling.
        list.fling(velocity);
        TestSupport.runClock(5000);
    }
}
