/*
 * Tests the feed tab, HomePageAct2 inside MainAct. The tests cover the logged-in school filter,
 * the banner and a row tap, then paging with the footer and pull to refresh. They also cover
 * recovery after a failed pull, the no-network and mobile-data cases, and the refresh that going
 * back from a detail posts. pull() creates raw touch events to drag the list. network() sets the
 * active network on Robolectric's connectivity shadow; null means no network.
 */
package com.fenvilio.xgm.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.customview.AutoScrollViewPager;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.v2.HomePageAct2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The activity feed, MainAct's first tab (v2.HomePageAct2). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void loggedInUserSeesSchoolFeedWithBannerAndOpensATappedRow() {
        MainAct main = TestSupport.open(TestSupport.nextStarted(Home.login("13800000001")));
        HomePageAct2 feed = Home.feed(main);
        // The first page arrives asynchronously, so the test waits until the adapter holds more
        // than two rows before reading titles.
        TestSupport.waitFor(() -> Home.feedList(feed).getAdapter().getCount() > 2);
        ListView list = Home.feedList(feed);
        // the pinned activity first, then the school's own newest first (复旦 is another school's)
        assertEquals(Arrays.asList("摄影协会春季招新", "校园马拉松", "街舞快闪夜", "春季摄影大赛", "毕业晚会"),
                Home.texts(list, R.id.item_hpage_tv_title));
        // Row 2, 街舞快闪夜, must carry its host community's name.
        assertEquals("北大街舞社", Home.texts(list, R.id.item_hpage_tv_corporation).get(2));

        AutoScrollViewPager banner = (AutoScrollViewPager) feed.findViewById(R.id.auto_viewpager);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getAdapter().getCount());
        assertEquals("春季摄影大赛", ((TextView) banner.findViewById(R.id.pic_title)).getText().toString());

        Home.tapRow(list, 1);
        Intent detail = TestSupport.nextStarted(feed);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the activity id as the string "6", not an int.
        assertEquals("6", detail.getStringExtra("actId"));
    }

    @Test
    public void pullUpPagesOnUntilNoMoreAndPullDownStartsAgain() {
        long now = StubServer.store().now();
        // Eight extra activities at school 1, starting one to eight days before the store's
        // current time and ending at it, give enough rows to need a second page.
        for (int i = 1; i <= 8; i++) {
            StubServer.store().add("activities", Row.of("subject", "加场活动" + i, "host_id", 1, "university_id", 1,
                    "start_time", now - i * 86400000L, "end_time", now, "created_at", now, "location", "燕园",
                    "content", "", "plugins", new ArrayList<Object>()));
        }
        HomePageAct2 feed = Home.feed(Home.main());
        ListView list = Home.feedList(feed);
        // logged out: every school; page 1 = the pinned one + 10
        assertEquals(11, Home.texts(list, R.id.item_hpage_tv_title).size());
        // Child 0 is the pull-to-refresh header, collapsed to zero height while at rest.
        assertEquals(0, list.getChildAt(0).getHeight()); // the refresh header rests hidden

        View footer = Home.footer(list);
        assertEquals("查看更多", Home.text(footer));
        footer.performClick();
        // The footer tap loads the next page, which adds the last three rows: 11 + 3 = 14, with
        // the oldest at the end.
        TestSupport.waitFor(() -> Home.texts(list, R.id.item_hpage_tv_title).size() == 14);
        assertEquals("毕业晚会", Home.texts(list, R.id.item_hpage_tv_title).get(13)); // the oldest

        footer.performClick();
        // With nothing left, another tap only shows the end-of-list toast and the count stays at
        // 14.
        TestSupport.waitFor(() -> "Sorry,暂时就肿么多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, Home.texts(list, R.id.item_hpage_tv_title).size());

        // A 300-pixel pull reloads page 1, which brings the list back to 11 rows. The footer tap
        // after it must fetch page 2 again, which shows the page counter was reset.
        pull(list, 300);
        TestSupport.waitFor(() -> Home.texts(list, R.id.item_hpage_tv_title).size() == 11);
        // paging starts again from page 2
        footer.performClick();
        TestSupport.waitFor(() -> Home.texts(list, R.id.item_hpage_tv_title).size() == 14);
    }

    @Test
    public void aPullDownThatFailsLetsTheNextPullRefresh() {
        HomePageAct2 feed = Home.feed(Home.main());
        ListView list = Home.feedList(feed);
        // Stopping the server first makes this pull's refresh fail.
        StubServer.stop();
        pull(list, 300);
        // the refresh header goes back to rest once the failure is in
        TestSupport.waitFor(() -> ((ViewGroup) list.getChildAt(0)).getChildAt(0).getLayoutParams().height == 0);

        // Restarting the server and adding an activity that starts tomorrow gives the second pull
        // a title that the first load never had.
        TestSupport.freshServer();
        long now = StubServer.store().now();
        StubServer.store().add("activities", Row.of("subject", "重开的活动", "host_id", 1, "university_id", 1,
                "start_time", now + 86400000L, "end_time", now + 2 * 86400000L, "created_at", now, "location", "燕园",
                "content", "", "plugins", new ArrayList<Object>()));
        pull(list, 300);
        TestSupport.waitFor(() -> Home.texts(list, R.id.item_hpage_tv_title).contains("重开的活动"));
    }

    @Test
    public void noNetworkShowsItsToastAndSendsNothing() {
        // With no active network, the feed shows its toast and loads no rows.
        network(null);
        MainAct main = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MainAct.class));
        TestSupport.runClock(500);
        assertEquals("网速不给力，请检查你的网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Home.texts(Home.feedList(Home.feed(main)), R.id.item_hpage_tv_title).size());
    }

    @Test
    public void mobileDataPromptsUntilNoMoreReminders() {
        // A connected mobile-type network makes the main activity open the data-use prompt.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                0, true, NetworkInfo.State.CONNECTED));
        Home.main();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.viewerutildialogshowdialog_tv_msg)).getText().toString()
                .startsWith("你当前为2/3G网络"));
        prompt.findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();
        // Pressing OK stores 1 under switch_3g_nopic_isread in the "setup" preferences.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("setup", Context.MODE_PRIVATE)
                .getInt("switch_3g_nopic_isread", 0));
        // After the dialog history is cleared, a second launch on mobile data must show no dialog,
        // because that stored flag suppresses the prompt.
        ShadowDialog.reset();
        Home.main();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backFromTheDetailRefreshesTheFeedTab() {
        HomePageAct2 feed = Home.feed(Home.main());
        Home.tapRow(Home.feedList(feed), 0);
        DetailActivity detail = TestSupport.open(TestSupport.nextStarted(feed));
        TestSupport.waitFor(() -> detail.findViewById(R.id.detail_rela).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.topbar_back_img).performClick();
        assertTrue(detail.isFinishing());
        // Going back posts REFRESH_LIST on HomePageAct2's static handler. The message is still
        // queued until the clock runs, which then delivers it.
        assertTrue(HomePageAct2.dataHandler.hasMessages(HomePageAct2.REFRESH_LIST));
        TestSupport.runClock(100);
        assertFalse(HomePageAct2.dataHandler.hasMessages(HomePageAct2.REFRESH_LIST));
    }

    private static void network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Drags the list down by dy pixels from its top and lets go. */
    private static void pull(ListView list, int dy) {
        // Sends DOWN at y = 10 and a MOVE every 30 pixels up to 10 + dy, then UP, all at x = 100,
        // with event times offset by y. For dy = 300 that is eleven moves, at 10, 40 and so on up
        // to 310.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 10 + dy; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 40, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
    }
}
