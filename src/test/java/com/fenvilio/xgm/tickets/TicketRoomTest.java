package com.fenvilio.xgm.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.DetailTicketAct;
import com.fenvilio.xgm.views.v2.TicketRoomAct2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The ticket room (TicketRoomAct2) from the detail's ticket card, claiming a ticket there,
 * and the server's refusal of a second claim. Seed: ticket 1 (activity 1) open, 50 seats, user 2
 * holds one.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketRoomTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The room of the ticket on the activity's detail, once both its requests have answered. */
    static TicketRoomAct2 room(String actId) {
        DetailActivity detail = Tickets.detail(actId);
        Tickets.ticketCard(detail).findViewById(R.id.item_detailplug_pic_layout).performClick();
        final TicketRoomAct2 room = TestSupport.open(TestSupport.nextStarted(detail));
        final GridView grid = (GridView) room.findViewById(R.id.ticketroom_grid_ticketusers);
        TestSupport.waitFor(() -> grid.getAdapter() != null
                && Tickets.text(room, R.id.ticketroom_tv_num).length() > 0);
        return room;
    }

    @Test
    public void roomShowsTheTicketAndAClaimOpensIt() {
        TicketRoomAct2 room = room("1");
        assertEquals("1 人已经抢了票 / 剩余 49 张票", Tickets.text(room, R.id.ticketroom_tv_num));
        assertEquals("正在抢票", Tickets.text(room, R.id.ticketroom_tv_time_script));
        // the claiming ends in two days: the clock counts down from about that
        String clock = Tickets.text(room, R.id.ticketroom_custom_time);
        assertTrue(clock, clock.matches("(1天23时5\\d|2天00时00)分\\d\\d秒"));
        GridView grid = (GridView) room.findViewById(R.id.ticketroom_grid_ticketusers);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("小红", Tickets.text(grid.getAdapter().getView(0, null, grid), R.id.item_ticket_tv_nickname));
        assertEquals("立即抢票", Tickets.text(room, R.id.ticketroom_btn_ticket));
        assertTrue(room.findViewById(R.id.ticketroom_btn_ticket).isShown());

        // a logged-out user is sent to log in first
        room.findViewById(R.id.ticketroom_btn_ticket).performClick();
        Tickets.loginFrom(room, "13800000001");
        room.findViewById(R.id.ticketroom_btn_ticket).performClick();
        TestSupport.waitFor(() -> "抢票成功".equals(ShadowToast.getTextOfLatestToast()));

        Intent next = TestSupport.nextStarted(room);
        TicketModel mine = (TicketModel) next.getSerializableExtra("ticket");
        Row held = StubServer.store().first("user_tickets", "ticket_id", "1", "user_id", "1");
        assertEquals(held.s("code"), mine.getCode());
        assertEquals(2, grid.getAdapter().getCount());
        DetailTicketAct page = TestSupport.open(next);
        assertEquals("春季摄影大赛", Tickets.text(page, R.id.ticket_tv_title));
        assertEquals("No.2", Tickets.text(page, R.id.ticket_tv_number));
    }

    /** The card's button claims again for a holder: the server refuses, the room opens. */
    @Test
    public void aSecondClaimIsRefused() {
        Tickets.login("13800000002");
        DetailActivity detail = Tickets.detail("1");
        View card = Tickets.ticketCard(detail);
        assertEquals("我已抢票", Tickets.text(card, R.id.item_detailplug_btn_ticket));
        card.findViewById(R.id.item_detailplug_btn_ticket).performClick();
        TestSupport.waitFor(() -> "你已经抢到票了".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = TestSupport.nextStarted(detail);
        assertEquals(TicketRoomAct2.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("tId"));
        assertEquals(1, StubServer.store().where("user_tickets", "user_id", "2").size());
    }
}
