/*
 * Tests the wallet's ticket list for user 3, who holds unused ticket 3 from the seed. The test
 * adds a used ticket 1 to the store, opens the wallet from the user centre, and waits for both
 * rows. It then checks the order of the rows, the used mark on ticket 1's row only, and that
 * tapping the first row opens that ticket's page with its code.
 */
package com.fenvilio.xgm.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.TicketModel;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.user.DetailTicketAct;
import com.fenvilio.xgm.views.user.MyTicketAct;
import com.fenvilio.xgm.views.user.MyWalletAct;
import com.fenvilio.xgm.views.user.UserHomeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * My tickets, the first tab of the wallet the user centre opens. User 3 holds ticket 3
 * (unused) and gets ticket 1, already checked in at the door.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // Logs in as user 3 and drops the main screen the login started, so the first started
        // activity seen later is the wallet.
        Tickets.login("13800000003");
    }

    @Test
    public void walletListsMyTicketsAndATapOpensOne() {
        // The row is added after login but before the wallet opens, so the wallet's first request
        // includes it; create_time now makes it the newest claim.
        StubServer.store().add("user_tickets", Row.of("ticket_id", 1, "user_id", 3, "code", "XGM-T1-000777",
                "number", "2", "status", "USED", "create_time", System.currentTimeMillis()));
        UserHomeAct home = Accounts.meTab();
        home.findViewById(R.id.user_home_layout_ticket).performClick();
        // The user centre's ticket row starts MyWalletAct, which hosts the ticket list as an
        // embedded activity.
        MyWalletAct wallet = TestSupport.open(TestSupport.nextStarted(home));
        assertEquals("电子票", Tickets.text(wallet, R.id.two_tab_tv_left));
        // The ticket tab lives in the wallet's LocalActivityManager under the id "ticket".
        final MyTicketAct mine = (MyTicketAct) wallet.getLocalActivityManager().getActivity("ticket");
        final ListView list = (ListView) mine.findViewById(R.id.myticket_listview);
        // Two rows: ticket 3 from the seed and the ticket 1 added above.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        // the server gives the newest claim first; the list shows them the other way round
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("复旦辩论赛决赛", Tickets.text(first, R.id.item_ticket_tv_title));
        // The unused ticket 3 row hides the section image.
        assertEquals(View.GONE, first.findViewById(R.id.item_ticket_img_section).getVisibility());
        assertEquals("春季摄影大赛", Tickets.text(second, R.id.item_ticket_tv_title));
        View used = second.findViewById(R.id.item_ticket_img_section);
        assertEquals(View.VISIBLE, used.getVisibility());
        // The USED row shows the image, and its background must come from ticket_icon_section.
        assertEquals(R.drawable.ticket_icon_section, Shadows.shadowOf(used.getBackground()).getCreatedFromResId());

        // Taps row 0, ticket 3, with id 0.
        list.performItemClick(first, 0, 0);
        Intent open = TestSupport.nextStarted(mine);
        assertEquals(DetailTicketAct.class.getName(), open.getComponent().getClassName());
        // The ticket page receives the whole TicketModel as a serializable extra, so its code is
        // read from there.
        assertEquals("XGM-T3-000001", ((TicketModel) open.getSerializableExtra("ticket")).getCode());
    }
}
