/*
 * Checks the me tab after a login against a freshly reset stub server. The first test changes the
 * nickname on the server, sums the unread counts from two server endpoints and expects the tab to
 * show both. The second test drops the session by resetting the server after login and expects a
 * tip dialog whose OK opens the login screen.
 */
package com.fenvilio.xgm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.UserHomeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The "me" tab shows the server's profile and the unread letters plus bazaar replies on both badges. */
    @Test
    public void showsProfileAndSummedUnreadCounts() throws Exception {
        Accounts.login("13800000001", "123456");
        String token = CurrentUserInfo.getUserInfo().getToken();
        // Changed on the server after login, so the tab can only show it by fetching the profile
        // again.
        StubServer.store().get("users", "1").put("nickname", "小明同学");
        // The badge shows the sum of the unread letters count and the bazaar replies count, both
        // read from the server with the same token the app holds.
        int unread = Integer.parseInt(Accounts.serverData("/community_messages/new_count?access_token=" + token))
                + Integer.parseInt(Accounts.serverData("/bazaars/new/message/count?access_token=" + token));
        // A zero sum would leave the badge hidden and the check below meaningless.
        assertTrue(unread > 0);

        final UserHomeAct home = Accounts.meTab();
        // The counts are fetched asynchronously, so the test waits for the badge to become
        // visible.
        TestSupport.waitFor(() -> home.findViewById(R.id.user_home_tv_msg_count).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(unread), Accounts.text(home, R.id.user_home_tv_msg_count));
        // The static circle on MainAct's tab bar is shown along with the count.
        assertEquals(View.VISIBLE, MainAct.img_msg_circle.getVisibility());
        assertEquals("小明同学", Accounts.text(home, R.id.user_home_tv_uname));
    }

    /** A session the server no longer knows (401) brings a tip, then LoginActivity. */
    @Test
    public void expiredSessionSendsToLogin() {
        Accounts.login("13800000001", "123456");
        // Resetting the server drops the session made by the login, so the next request with the
        // old token gets 401.
        TestSupport.freshServer();
        final UserHomeAct home = Accounts.meTab();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("密码验证过期，请重新登录", Accounts.tip());
        // Only pressing OK on the tip moves the user on to LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.viewerutildialogshowtipdialog_btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
    }
}
