/*
 * Runs the wallet's coupon tab, a coupon's detail page and a scan at the exchange desk against a
 * stub server reset before each login as user 1. The helper status follows a coupon code through
 * the "wins" table to its "coupons" row. scrollToEnd reports the list as resting at its last row
 * so that the next page loads. The tests check page-by-page loading and badges, that a redeemed
 * coupon turns USED and is refused a second time, and that an outdated coupon shows no QR and is
 * refused at the desk.
 */
package com.fenvilio.xgm.votes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.Store;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.tickets.Tickets;
import com.fenvilio.xgm.views.user.DetailExpiryAct2;
import com.fenvilio.xgm.views.user.ExpiryAct2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * My prize coupons (ExpiryAct2, the wallet's second tab), a coupon's page (DetailExpiryAct2)
 * and redeeming it at the exchange desk's scanner. User 1 holds LT2-0001 (new), LT2-0002 (used) and
 * LT2-0003 (outdated), all from lottery 2 whose exchange password is 5555.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        VotesFlow.login("13800000001");
    }

    /**
     * The code belongs to the win row; the coupon is found through the win's id, and its status
     * reads e.g. "USED" after redemption.
     */
    private static String status(String code) {
        Row win = StubServer.store().first("wins", "code", code);
        return StubServer.store().first("coupons", "win_id", win.id()).s("status");
    }

    /** Scrolls the list to its end and lets it rest, as a finger would. */
    private static void scrollToEnd(ListView list) {
        // Selects the last row, index count − 1, so the list is at its end before the idle report.
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.runClock(100);
        // The screen's scroll listener is read from AbsListView's private field and told the
        // scroll came to rest, which is when it asks for the next page.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void couponsShowTheirStateAndLoadPageByPage() {
        Store st = StubServer.store();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            // Ten extra coupons make the first page full. Each win is 30 days old; the L keeps 30
            // × 86 400 000 = 2 592 000 000 from overflowing int.
            Row w = st.add("wins", Row.of("lottery_id", 2, "award_id", 4, "user_id", 1, "code", "OLD-" + i,
                    "create_time", now - 30 * 86400000L));
            st.add("coupons", Row.of("win_id", w.get("id"), "goods_id", 2, "code", "CPO-" + i, "number", "1",
                    "status", "NEW", "is_divert", false, "exchange_end_time", now + 86400000L, "create_time", now));
        }
        ExpiryAct2 coupons = Coupons.open();
        ListView list = Coupons.list(coupons);
        assertEquals(10, list.getAdapter().getCount());
        // The first page holds 10 coupons and the seeded outdated one is expected at the top of
        // them.
        assertEquals(0, Coupons.position(coupons, "LT2-0003"));
        assertNull(Coupons.badge(Coupons.row(coupons, "LT2-0001")));
        assertEquals(Integer.valueOf(R.drawable.expiry_icon_used), Coupons.badge(Coupons.row(coupons, "LT2-0002")));
        assertEquals(Integer.valueOf(R.drawable.expiry_icon_outdate), Coupons.badge(Coupons.row(coupons, "LT2-0003")));

        scrollToEnd(list);
        // The next page brings the remaining 3 of the 13 coupons, and the load-more footer hides
        // once it has loaded.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals(View.GONE, coupons.findViewById(R.id.expiry_layout_loadmore).getVisibility());
        scrollToEnd(list);
        // A further scroll finds nothing new, shows "已加载全部" and leaves the count at 13.
        TestSupport.waitFor(() -> "已加载全部".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void redeemingTheShownQrAtTheDeskTurnsTheCouponUsed() throws Exception {
        Activity page = TestSupport.open(Coupons.tap(Coupons.open(), "LT2-0001"));
        assertEquals(DetailExpiryAct2.class, page.getClass());
        assertEquals("毕业纪念T恤", VotesFlow.text(page, R.id.expiry_item_tv_title));
        Bitmap qr = Coupons.qr(page);
        assertNotNull(qr);

        // Scanning the page's QR at the desk opened with exchange password 5555 redeems the coupon
        // on the server.
        assertEquals("兑奖成功", Coupons.scan(Coupons.desk("5555"), qr));
        assertEquals("USED", status("LT2-0001"));

        ExpiryAct2 again = Coupons.open();
        assertEquals(Integer.valueOf(R.drawable.expiry_icon_used), Coupons.badge(Coupons.row(again, "LT2-0001")));
        Activity usedPage = TestSupport.open(Coupons.tap(again, "LT2-0001"));
        // A used coupon's page shows no QR, but its code image view stays visible.
        assertNull(Coupons.qr(usedPage));
        assertEquals(View.VISIBLE, usedPage.findViewById(R.id.expiry_img_code).getVisibility());
        // a second scan of the same code is refused
        assertEquals("兑奖失败:奖品已经兑换过了", Coupons.scan(Coupons.desk("5555"), qr));
    }

    @Test
    public void outdatedCouponShowsNoQrAndIsRefused() throws Exception {
        Activity page = TestSupport.open(Coupons.tap(Coupons.open(), "LT2-0003"));
        assertNull(Coupons.qr(page));
        assertEquals(R.drawable.expiry_icon_outdate, Shadows.shadowOf(
                page.findViewById(R.id.expiry_img_code).getBackground()).getCreatedFromResId());

        // The outdated page has no QR to scan, so a printed ticket bitmap for the same code is
        // scanned instead; the server refuses it because the exchange period has passed.
        assertEquals("兑奖失败:已经过了兑换期", Coupons.scan(Coupons.desk("5555"), Tickets.printed("LT2-0003")));
    }
}
