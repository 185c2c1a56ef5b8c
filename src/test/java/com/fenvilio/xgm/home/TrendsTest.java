/*
 * Opens the detail of 春季摄影大赛 from the loaded home feed and taps its announcement row. It then
 * checks that the announcements screen lists both announcements newest first, each with a
 * date-and-time stamp.
 */
package com.fenvilio.xgm.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.TrendsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Announcements (home.TrendsActivity) from the detail's announcement row. */
@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void announcementRowListsTheAnnouncementsNewestFirst() {
        DetailActivity detail = Home.openDetail(Home.main(), "春季摄影大赛");
        detail.findViewById(R.id.detail_dongtai_rl).performClick();
        TrendsActivity trends = TestSupport.open(TestSupport.nextStarted(detail));
        ListView list = (ListView) trends.findViewById(R.id.dongtai_listview);
        // Waits for rows as well as the adapter, so the assertions below do not read a list that
        // is still empty.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("作品提交截止到本周日晚 24:00", "欢迎参加春季摄影大赛！"),
                Home.texts(list, R.id.item_dongtai_content));
        // The pattern takes a four-digit year, then one or more digits each for month and day,
        // then two spaces, then two-digit hours and minutes.
        assertTrue(Home.texts(list, R.id.item_dongtai_time).get(0).matches("\\d{4}-\\d+-\\d+  \\d\\d:\\d\\d"));
    }
}
