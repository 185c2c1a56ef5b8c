/*
 * Tests signing in to activity 1 by scanning the venue's code, and the sign-in wall SignAct2 that
 * follows. The first test goes from the detail's card through login and the scanner to the wall.
 * It then checks that the card, reloaded on resume, shows the user's index instead of the button.
 * The second test seeds 12 more sign-ins and checks that the wall loads them in pages of 10 as the
 * grid is scrolled to its end.
 */
package com.fenvilio.xgm.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.Store;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.v2.SignAct2;

import org.robolectric.shadows.ShadowInstrumentation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Signing in to activity 1 from its detail's sign-in card (log in, scan the QR code the
 * venue shows), then the sign-in wall SignAct2. User 2 signed in first in the seed.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // Each test starts from the seed alone, so user 2's sign-in is the only one.
        TestSupport.freshServer();
    }

    /** The path the venue's QR code carries: the sign-in's qr_code_path. */
    private static String venueCode() throws Exception {
        // Fetches the sign-in over HTTP from the stub server, so the scanned text matches whatever
        // path the server holds.
        return new JSONObject(Accounts.serverData("/signs/1")).getString("qr_code_path");
    }

    private static GridView wall(final SignAct2 wall) {
        final GridView grid = (GridView) wall.findViewById(R.id.sign_grid);
        // Waits for both the grid's adapter and the user's own number, since the screen can show
        // one before the other.
        TestSupport.waitFor(() -> grid.getAdapter() != null && Tickets.text(wall, R.id.sign_tv_mynum).length() > 0);
        return grid;
    }

    @Test
    public void scanningTheVenueCodeSignsInAndShowsTheWall() throws Exception {
        DetailActivity detail = Tickets.detail("1");
        View card = Tickets.card(detail, R.id.plug_sign_btn_sign);
        assertEquals("扫码签到", Tickets.text(card, R.id.plug_sign_btn_sign));
        // Logged out, the first tap opens the login screen; loginFrom fails unless that is what
        // was started.
        card.findViewById(R.id.plug_sign_btn_sign).performClick();
        Tickets.loginFrom(detail, "13800000001");
        // The second tap, now logged in, starts the scanner with from "checkin".
        card.findViewById(R.id.plug_sign_btn_sign).performClick();
        Intent it = TestSupport.nextStarted(detail);
        assertEquals("checkin", it.getStringExtra("from"));
        CaptureActivity scanner = TestSupport.open(it);

        Tickets.show(scanner, venueCode());
        // The scanner starts the wall only after the server answers, so this waits; the toast and
        // finishing are checked after.
        Intent next = Tickets.started(scanner);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        SignAct2 wall = TestSupport.open(next);
        GridView grid = wall(wall);
        // User 2 holds index 1 from the seed, so user 1's scan makes it 2, and the total becomes
        // 2.
        assertEquals("2", Tickets.text(wall, R.id.sign_tv_mynum));
        assertEquals("共有 2 人签到", Tickets.text(wall, R.id.sign_tv_total));
        assertEquals(2, grid.getAdapter().getCount());

        // back on the detail (it reloads as it comes to the front), the card shows my index
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(detail);
        // Pausing and resuming the detail makes it reload its plugin cards, as coming back from
        // the wall would.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
        final ViewGroup plugins = (ViewGroup) detail.findViewById(R.id.act_plugin_layout);
        // The wait is for the signed-in layout to be visible, not just for any card, as the reload
        // may first rebuild the old card.
        TestSupport.waitFor(() -> plugins.getChildCount() > 0 && plugins.findViewById(R.id.sign_layout_issign) != null
                && plugins.findViewById(R.id.sign_layout_issign).getVisibility() == View.VISIBLE);
        View again = Tickets.card(detail, R.id.sign_layout_issign);
        // Once signed in, the card hides the scan button.
        assertEquals(View.GONE, again.findViewById(R.id.plug_sign_btn_sign).getVisibility());
        assertEquals("2", Tickets.text(again, R.id.sign_tv_mynum));
    }

    @Test
    public void theWallLoadsPageByPage() {
        // Rows go straight into the stub store, so the app sees them only through its requests.
        Store st = StubServer.store();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            // Phones run from 13900001000 to 13900001011, all with the password used elsewhere in
            // these tests.
            Row u = st.add("users", Row.of("phone", "1390000" + (1000 + i), "password", "123456", "nickname", "观众" + i));
            // Indices 2 to 13 follow user 2's index 1; times start 40 minutes back, one second
            // apart.
            st.add("sign_records", Row.of("sign_id", 1, "user_id", u.get("id"), "sign_in_index", i + 2,
                    "sign_in_time", now - 40 * 60000L + i * 1000));
        }
        // User 2 is logged in, so the wall shows "1" as the user's own number.
        Tickets.login("13800000002");
        DetailActivity detail = Tickets.detail("1");
        // The sign card's picture row opens the wall for a user already signed in.
        Tickets.card(detail, R.id.sign_layout_issign).findViewById(R.id.item_detailplug_pic_layout).performClick();
        SignAct2 wall = TestSupport.open(TestSupport.nextStarted(detail));
        final GridView grid = wall(wall);
        assertEquals("1", Tickets.text(wall, R.id.sign_tv_mynum));
        assertEquals("共有 13 人签到", Tickets.text(wall, R.id.sign_tv_total));
        // Only the first page of 10 of the 13 sign-ins is loaded at first.
        assertEquals(10, grid.getAdapter().getCount());

        scrollToEnd(grid);
        // Reaching the end loads the last 3, making 13.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 13);
        scrollToEnd(grid);
        // Scrolling to the end again finds nothing left, and the wall says so in a toast.
        TestSupport.waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls the grid to its end and lets it rest, as a finger would. */
    private static void scrollToEnd(GridView grid) {
        // Selecting the last item puts the grid's end in view.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // Lets the grid lay out at the new position before the scroll state is reported.
        TestSupport.runClock(100);
        // The grid's listener is read from its AbsListView field, so the wall's own listener gets
        // the call.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(grid, "mOnScrollListener");
        // Reporting SCROLL_STATE_IDLE stands for the fling coming to rest, the moment a list is
        // checked for its end.
        l.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
