/*
 * Drives the login screen under Robolectric against a stub server that is reset before each test.
 * The tests check where a successful login leads, that a refused password leaves no session, and
 * that bad input is stopped with a toast. Screens are opened with TestSupport.open and followed
 * through the intents they start, which TestSupport.nextStarted reads in order. Server replies
 * arrive later, so those checks wait with TestSupport.waitFor.
 */
package com.fenvilio.xgm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Resets the stub server so that no session or change made by one test is seen by the
        // next.
        TestSupport.freshServer();
    }

    /** The "me" tab sends a logged-out user to LoginActivity; logging in stores the user and opens MainAct. */
    @Test
    public void logsInFromTheMeTab() {
        // Extra index 2 picks the tab MainAct shows; for a logged-out user the next intent it
        // started is the login screen.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainAct.class).putExtra("index", 2);
        MainAct mainAct = TestSupport.open(main);
        LoginActivity login = TestSupport.open(TestSupport.nextStarted(mainAct));

        Accounts.login(login, "13800000001", "123456");

        assertEquals("欢迎回到i微校", ShadowToast.getTextOfLatestToast());
        Intent next = TestSupport.nextStarted(login);
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        // After the login MainAct is opened on tab 0, not on the me tab that sent the user here.
        assertEquals(0, next.getIntExtra("index", -1));
        // On a fresh server phone 13800000001 is user "1", and that phone is now the first user
        // saved in the local database.
        assertEquals("1", CurrentUserInfo.getUserInfo().getUserId());
        assertEquals("13800000001", DBManager.getInstance().loadUsers().get(0).getPhoneNum());
    }

    /** Opened from a detail screen, a login only closes itself. */
    @Test
    public void fromDetailReturnsToTheCaller() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "DetailActivity");
        LoginActivity login = Accounts.login((LoginActivity) TestSupport.open(it), "13800000002", "123456");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Accounts.type(login, R.id.login_et_account, "13800000001");
        Accounts.type(login, R.id.login_et_pwd, "654321");
        login.findViewById(R.id.login_bt_login).performClick();
        // The refusal comes back from the server asynchronously, so the check waits until a tip
        // dialog holds text.
        TestSupport.waitFor(() -> Accounts.tip() != null);
        assertTrue(Accounts.tip(), Accounts.tip().contains("密码错误"));
        assertFalse(login.isFinishing());
        assertTrue(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken()));
    }

    @Test
    public void checksPhoneAndPasswordBeforeSending() {
        LoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Each row is account, password and the expected toast, typed in turn into the same
        // screen. For example "1380000000" has only 10 digits and is refused for not having 11,
        // and "12345" is one short of 6 characters.
        String[][] cases = {
                {"", "123456", "手机号就是你的帐号"},
                {"1380000000", "123456", "亲，手机号是11位的噢"},
                {"13800000001", "", "别这么奔放好咩"},
                {"13800000001", "12345", "亲，密码至少6位噢"},
        };
        for (String[] c : cases) {
            Accounts.type(login, R.id.login_et_account, c[0]);
            Accounts.type(login, R.id.login_et_pwd, c[1]);
            login.findViewById(R.id.login_bt_login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No tip dialog appeared, so none of the four clicks brought a server reply, and the
        // screen stays open.
        assertNull(Accounts.tip());
        assertFalse(login.isFinishing());
    }
}
