/*
 * Logs in, opens the function menu and drives the two desk logins behind it. Each row starts a
 * login screen, and deskLogin types a password there and taps the button. The prize desk test
 * first tries a wrong password and checks the title, the refusal toast, and that nothing starts.
 * It then logs in with the right password, opens the scanner that login starts, shows it a prize
 * code, and checks that the stub server marks the coupon used. The ticket desk test checks only a
 * refusal.
 */
package com.fenvilio.xgm.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.utils.qrcode.scanner.CaptureActivity;
import com.fenvilio.xgm.views.user.FunctionAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The function menu's two desk logins. The prize desk checks lottery 1's password (6666)
 * and then redeems user 2's prize LT1-0001; wrong passwords are refused and open nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuTest {

    private FunctionAct functions;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        Tickets.login("13800000001");
        // The menu is opened only after the login, and every test starts from this menu.
        functions = Tickets.functions();
    }

    /** Opens the login behind the menu row, types the password and taps the button. */
    private Activity deskLogin(int row, String password) {
        functions.findViewById(row).performClick();
        Activity login = TestSupport.open(TestSupport.nextStarted(functions));
        Accounts.type(login, R.id.ticketlogin_et_pwd, password);
        login.findViewById(R.id.ticketlogin_bt_login).performClick();
        return login;
    }

    @Test
    public void thePrizeDeskLogsInAndRedeemsAPrize() throws Exception {
        final Activity wrong = deskLogin(R.id.function_layout_duijiang, "1234");
        assertEquals("奖项兑换扫描", Tickets.text(wrong, R.id.topbar_tv_user));
        TestSupport.waitFor(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // peekNextStartedActivity leaves the started-intent queue as it is, and the refused screen
        // must also still be open.
        assertNull(shadowOf(wrong).peekNextStartedActivity());
        assertFalse(wrong.isFinishing());

        // A second login screen is opened from the same menu row, so the refused one is never
        // reused.
        Activity login = deskLogin(R.id.function_layout_duijiang, "6666");
        Intent it = Tickets.started(login);
        // The scanner's intent carries from = exchangeLogin on the prize-desk path.
        assertEquals("exchangeLogin", it.getStringExtra("from"));
        CaptureActivity scanner = TestSupport.open(it);
        Tickets.show(scanner, "LT1-0001");
        assertEquals("兑奖成功", Tickets.result(scanner, "兑奖成功"));
        // Redeeming sets the status of the coupon for win 1 to USED in the stub store.
        assertEquals("USED", StubServer.store().first("coupons", "win_id", "1").s("status"));
    }

    @Test
    public void aWrongTicketPasswordIsRefused() {
        final Activity login = deskLogin(R.id.function_layout_ticket, "0000");
        assertEquals("电子票管理系统", Tickets.text(login, R.id.topbar_tv_user));
        TestSupport.waitFor(() -> "无效的验票密码".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
