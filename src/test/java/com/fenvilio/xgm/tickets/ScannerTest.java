/*
 * Tests the QR scanner opened from the function menu, logged in as user 1. At the door, the ticket
 * password opens the scanner, and scanning a ticket's code marks its stored row USED and refuses a
 * second check-in. The plain scan shows text in the result view, or hands an address to a viewer
 * and closes. Each code reaches the scanner through Tickets.show, which turns the text into a grey
 * preview frame for its camera.
 */
package com.fenvilio.xgm.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.user.FunctionAct;
import com.fenvilio.xgm.views.user.TicketLoginAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scanner (CaptureActivity) reading QR codes from its camera's preview frames, started
 * from the user centre's function menu. Checking a ticket in at the door (ticket 1's password is
 * 8888, user 2 holds XGM-T1-000001), and the plain scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * The function menu; setUp opens a new one for each test.
     */
    private FunctionAct functions;

    @Before
    public void setUp() {
        // The server is reset before logging in, so the login and both tests see only the seed.
        TestSupport.freshServer();
        Tickets.login("13800000001");
        functions = Tickets.functions();
    }

    @Test
    public void checksATicketInOnceAtTheDoor() throws Exception {
        functions.findViewById(R.id.function_layout_ticket).performClick();
        // The menu's ticket row starts the ticket login screen, which takes the door password
        // rather than an account.
        TicketLoginAct login = TestSupport.open(TestSupport.nextStarted(functions));
        Accounts.type(login, R.id.ticketlogin_et_pwd, "8888");
        login.findViewById(R.id.ticketlogin_bt_login).performClick();
        // Tickets.started polls, because the login starts the scanner only once the server has
        // accepted the password.
        Intent it = Tickets.started(login);
        CaptureActivity scanner = TestSupport.open(it);

        Tickets.show(scanner, "XGM-T1-000001");
        assertEquals("验票成功", Tickets.result(scanner, "验票成功"));
        // The stub server's own row is checked, so the test does not pass on the screen's text
        // alone.
        assertEquals("USED", StubServer.store().first("user_tickets", "code", "XGM-T1-000001").s("status"));

        // scanned again, the same ticket is refused
        scanner = TestSupport.open(it);
        // Reopening the same intent gives a new scanner instance whose camera must be brought up
        // again, which Tickets.show does.
        Tickets.show(scanner, "XGM-T1-000001");
        assertEquals("验票失败:这张票已经验过了", Tickets.result(scanner, "验票失败"));
    }

    @Test
    public void aPlainScanShowsTextAndOpensAddresses() throws Exception {
        functions.findViewById(R.id.function_layout_richscan).performClick();
        Intent it = TestSupport.nextStarted(functions);
        // The "from" extra tells the scanner which flow it serves: "sao" here, "checkin" for
        // sign-in.
        assertEquals("sao", it.getStringExtra("from"));
        CaptureActivity scanner = TestSupport.open(it);
        // Before any frame arrives, the result view holds the prompt text.
        assertEquals("将二维码放入取景框内，即可自动扫描", Tickets.text(scanner, R.id.capture_tv_result));

        Tickets.show(scanner, "微校 hello");
        assertEquals("微校 hello", Tickets.result(scanner, "微校"));
        scanner = TestSupport.open(it);
        // Text that is an address is not shown: the scanner starts an ACTION_VIEW intent carrying
        // it and finishes itself.
        Tickets.show(scanner, "http://127.0.0.1:8711/weixin/activities/1");
        Intent view = Tickets.started(scanner);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8711/weixin/activities/1", view.getDataString());
        assertTrue(scanner.isFinishing());
    }
}
