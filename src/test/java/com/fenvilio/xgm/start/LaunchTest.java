/*
 * Runs the start chain on Robolectric's clock. SplashLaunchAct is built, the clock is advanced in
 * steps, and each next started activity is opened, ending at MainAct. One test launches with no
 * stored user and checks that no token is held, then logs in to see the push registration id sent
 * as the device id. The other test first stores a user with a password in the local db, then
 * checks that starting the app logs in and loads the nickname. freshServer gives each test its own
 * stub data.
 */
package com.fenvilio.xgm.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.splash.SplashLaunchAct;
import com.fenvilio.xgm.views.splash.WelcomeAct;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start chain: SplashLaunchAct, after its 3 s, opens WelcomeAct, which opens MainAct when its animation ends. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    private MainAct launch() {
        SplashLaunchAct splash = Robolectric.buildActivity(SplashLaunchAct.class).setup().get();
        // 2900 ms is short of the splash's 3 s, so nothing may have started yet. The next 200 ms
        // pass that deadline.
        TestSupport.runClock(2900);
        assertTrue(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity() == null);
        TestSupport.runClock(200);
        WelcomeAct welcome = TestSupport.open(TestSupport.nextStarted(splash));
        // 4000 ms lets WelcomeAct's animation end so that it starts MainAct.
        TestSupport.runClock(4000);
        MainAct main = TestSupport.open(TestSupport.nextStarted(welcome));
        // WelcomeAct's look-up of the stored user answers 3.5 s after its worker thread has read the db
        TestSupport.runClock(3600);
        return main;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchWithoutUserReachesMainAct() {
        MainAct main = launch();
        // MainAct.instance must point at the activity just opened.
        assertTrue(main == MainAct.instance);
        TestSupport.waitFor(() -> logged("无用户"));
        // With no stored user, the token is null or empty.
        assertTrue(CurrentUserInfo.getUserInfo().getToken() == null
                || CurrentUserInfo.getUserInfo().getToken().length() == 0);
        // a login then sends the device token the push registration at the start gave
        Accounts.login("13800000001", "123456");
        // The device_id that the stub server stored for this user must be "android:" followed by
        // the push registration id.
        assertEquals("android:" + PushAgent.getInstance(main).getRegistrationId(),
                StubServer.store().first("users", "phone", "13800000001").s("device_id"));
    }

    @Test
    public void storedUserWithPasswordLogsInAtStart() {
        // stored as LoginActivity stores the user it logged in
        CurrentUserInfo stored = CurrentUserInfo.getUserInfo();
        stored.setUserId("1");
        stored.setPhoneNum("13800000001");
        stored.setPassword("123456");
        stored.setDeviceId("android:test");
        stored.setLastLoginTime("1000");
        // addUser writes the user to the local db. Clearing the current info afterwards drops the
        // in-memory copy, so the start has to read the user back from the db.
        DBManager.getInstance().addUser(stored);
        CurrentUserInfo.setCurrentInfo(null);

        launch();
        // This log line is awaited before the token and nickname are read. The nickname 小明 comes
        // from the stub's record of this user.
        TestSupport.waitFor(() -> logged("自动登录-获取用户信息ok"));
        assertFalse(StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken()));
        assertEquals("小明", CurrentUserInfo.getUserInfo().getNickName());
    }
}
