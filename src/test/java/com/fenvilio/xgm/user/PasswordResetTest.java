/*
 * Walks the forgot-password path from the login screen through the phone step to the password
 * step, against a freshly reset stub server. The happy path resends the code, sets a new password
 * and then logs in with it. A second test checks that an unregistered phone gets a server tip and
 * no code. The shared helper openPhoneStep opens the login screen and follows its "forgot
 * password" link, so both tests start from the same place.
 */
package com.fenvilio.xgm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.RegPhoneActivity;
import com.fenvilio.xgm.views.user.RegPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * A phone registered on the fresh server, so a reset code can be sent to it.
     */
    private static final String PHONE = "13800000003";

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** Login → "forgot password" → phone → a resent reset code and the new password → MainAct; the new password logs in. */
    @Test
    public void resetsWithAResentCodeThenLogsIn() {
        final RegPhoneActivity phone = openPhoneStep();
        Accounts.type(phone, R.id.regphone_et_phone, PHONE);
        phone.findViewById(R.id.regphone_bt_next).performClick();
        // The phone step closes itself once the code request succeeds, and only then is its next
        // intent ready.
        TestSupport.waitFor(() -> phone.isFinishing());
        Intent it = TestSupport.nextStarted(phone);
        // "resetpass" marks the reset path; the registration path passes "regist" to the same
        // password screen.
        assertEquals("resetpass", it.getStringExtra("from"));
        final RegPwdActivity pwd = TestSupport.open(it);
        assertEquals("重设密码", Accounts.text(pwd, R.id.topbar_tv_user));

        // Advances the scheduler's clock by 61 000 ms before pressing resend, so any countdown
        // started with the first code has run out.
        TestSupport.runClock(61000);
        pwd.findViewById(R.id.regpwd_bt_resend).performClick();
        TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read after the resend, so the test uses the latest code the server issued
        // for this phone.
        String code = StubServer.smsCode(PHONE);

        Accounts.type(pwd, R.id.regpwd_et_code, code);
        Accounts.type(pwd, R.id.regpwd_et_pwd1, "newpass1");
        Accounts.type(pwd, R.id.regpwd_et_pwd2, "newpass1");
        pwd.findViewById(R.id.regpwd_bt_regist).performClick();
        TestSupport.waitFor(() -> "Welcome to i微校".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainAct.class.getName(), TestSupport.nextStarted(pwd).getComponent().getClassName());
        // The server row for this phone now holds the new password.
        assertEquals("newpass1", StubServer.store().first("users", "phone", PHONE).s("password"));

        // Logging in again proves the server accepts the new password.
        Accounts.login(PHONE, "newpass1");
    }

    @Test
    public void unknownPhoneGetsNoCode() {
        final RegPhoneActivity phone = openPhoneStep();
        Accounts.type(phone, R.id.regphone_et_phone, "13900000009");
        phone.findViewById(R.id.regphone_bt_next).performClick();
        TestSupport.waitFor(() -> Accounts.tip() != null);
        assertTrue(Accounts.tip(), Accounts.tip().contains("该手机号还没有注册"));
        // The server records no code for an unknown phone.
        assertEquals(null, StubServer.smsCode("13900000009"));
    }

    private static RegPhoneActivity openPhoneStep() {
        LoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_rela_forget_password).performClick();
        return TestSupport.open(TestSupport.nextStarted(login));
    }
}
