/*
 * Registers a new phone from the login screen through the phone step, the code-and-password step
 * and the profile step, with a freshly reset stub server behind each test. The helper
 * toPasswordStep follows the login screen's register link, types a phone and waits for the code
 * request. The helper fillCodeAndPasswords fills the password step and picks a school. Other tests
 * check that a wrong code is refused by the server, that the phone and password fields are
 * validated on the device, and that failed attempts create no user or code.
 */
package com.fenvilio.xgm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.RegPhoneActivity;
import com.fenvilio.xgm.views.user.RegPwdActivity;
import com.fenvilio.xgm.views.user.RegUInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * A phone not registered on the fresh server; the reset test uses the same number for its
     * "unknown phone" case.
     */
    private static final String PHONE = "13900000009";

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** Login → "register" → phone → code, passwords and school → profile → MainAct; the server holds the new user. */
    @Test
    public void registersByPhoneWithACode() {
        RegPwdActivity pwd = toPasswordStep(PHONE);
        assertEquals("欢迎注册i微校", Accounts.text(pwd, R.id.topbar_tv_user));
        // The real code the server sent to this phone, read from the stub server.
        fillCodeAndPasswords(pwd, StubServer.smsCode(PHONE), "abcdef");
        assertEquals("清华大学", Accounts.text(pwd, R.id.regpwd_et_school));
        pwd.findViewById(R.id.regpwd_bt_regist).performClick();
        TestSupport.waitFor(() -> pwd.isFinishing());
        Row user = StubServer.store().first("users", "phone", PHONE);
        assertEquals("abcdef", user.s("password"));
        // 清华大学, picked in fillCodeAndPasswords, is university_id "2" on the server.
        assertEquals("2", user.s("university_id"));

        Intent next = TestSupport.nextStarted(pwd);
        // The className extra tells the profile screen it follows registration; on save it then
        // opens MainAct.
        assertEquals("RegPwdActivity", next.getStringExtra("className"));
        final RegUInfoActivity uinfo = TestSupport.open(next);
        Accounts.type(uinfo, R.id.uinfo_et_nickname, "新同学");
        // Passing true is expected to store "FEMALE", as checked below.
        Accounts.pickSex(uinfo, true);
        uinfo.findViewById(R.id.uinfo_layout_university).performClick();
        Accounts.pickSchool(uinfo, 0, 0, 1);
        uinfo.findViewById(R.id.uinfo_layout_specialty).performClick();
        Accounts.pickMajor(uinfo, 1);
        Accounts.type(uinfo, R.id.uinfo_et_realname, "陈新");
        // The date is stored without zero padding: 2016, 9, 1 becomes "2016-9-1".
        Accounts.pickDate(uinfo, 2016, 9, 1);
        uinfo.findViewById(R.id.uinfo_bt_save).performClick();
        TestSupport.waitFor(() -> uinfo.isFinishing());

        assertEquals(MainAct.class.getName(), TestSupport.nextStarted(uinfo).getComponent().getClassName());
        // user was fetched before the profile save. These checks pass only because it is the
        // store's live row, which the save updated.
        assertEquals("新同学", user.s("nickname"));
        assertEquals("FEMALE", user.s("sex"));
        assertEquals("电子工程", user.s("major"));
        assertEquals("陈新", user.s("name"));
        assertEquals("2016-9-1", user.s("admission_date"));
    }

    @Test
    public void wrongCodeIsRefused() {
        RegPwdActivity pwd = toPasswordStep(PHONE);
        // Picks a code that surely differs from the real one: "111111" if the server happened to
        // send "000000", otherwise "000000".
        String wrong = StubServer.smsCode(PHONE).equals("000000") ? "111111" : "000000";
        fillCodeAndPasswords(pwd, wrong, "abcdef");
        pwd.findViewById(R.id.regpwd_bt_regist).performClick();
        TestSupport.waitFor(() -> Accounts.tip() != null);
        assertTrue(Accounts.tip(), Accounts.tip().contains("验证码错误"));
        assertFalse(pwd.isFinishing());
        // No user row is created when the code is refused.
        assertEquals(null, StubServer.store().first("users", "phone", PHONE));
    }

    @Test
    public void checksThePhone() {
        RegPhoneActivity phone = TestSupport.open(TestSupport.nextStarted(clickInLogin(R.id.login_rela_regaccount)));
        // An empty phone and a 9-digit phone ("139000000") are each refused with their own toast.
        String[][] cases = {{"", "别这么奔放好咩"}, {"139000000", "亲，手机号是11位的噢"}};
        for (String[] c : cases) {
            Accounts.type(phone, R.id.regphone_et_phone, c[0]);
            phone.findViewById(R.id.regphone_bt_next).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The short number never reached the server, so no code is on record for it.
        assertEquals(null, StubServer.smsCode("139000000"));
    }

    @Test
    public void checksCodeAndPasswords() {
        RegPwdActivity pwd = toPasswordStep(PHONE);
        // Rows are code, password, repeated password and the expected toast. The order shows the
        // checks: code first, then an empty repeat, a mismatch, length (5 characters), and last
        // the school. The fifth row is valid apart from the school, so the code "123456" is never
        // checked on the device.
        String[][] cases = {
                {"", "abcdef", "abcdef", "这里需要验证码"},
                {"123456", "abcdef", "", "别这么奔放好咩"},
                {"123456", "abcdef", "abcdeg", "不是吧，照抄都会抄错"},
                {"123456", "abcde", "abcde", "密码需要长过6位噢"},
                {"123456", "abcdef", "abcdef", "选一个学校先"},
        };
        for (String[] c : cases) {
            Accounts.type(pwd, R.id.regpwd_et_code, c[0]);
            Accounts.type(pwd, R.id.regpwd_et_pwd1, c[1]);
            Accounts.type(pwd, R.id.regpwd_et_pwd2, c[2]);
            pwd.findViewById(R.id.regpwd_bt_regist).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(pwd.isFinishing());
    }

    private static LoginActivity clickInLogin(int id) {
        LoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(id).performClick();
        return login;
    }

    /** LoginActivity → "register" → RegPhoneActivity: types the phone, asks for a code, opens the next step. */
    private static RegPwdActivity toPasswordStep(String number) {
        // Opens a fresh login screen, clicks register and follows the intent it starts.
        Intent it = TestSupport.nextStarted(clickInLogin(R.id.login_rela_regaccount));
        assertEquals("regist", it.getStringExtra("from"));
        final RegPhoneActivity phone = TestSupport.open(it);
        Accounts.type(phone, R.id.regphone_et_phone, number);
        phone.findViewById(R.id.regphone_bt_next).performClick();
        // The phone step finishes itself once the server has sent the code; the password step is
        // the intent it started.
        TestSupport.waitFor(() -> phone.isFinishing());
        return TestSupport.open(TestSupport.nextStarted(phone));
    }

    /** Fills the code and both passwords and picks 北京 → 北京 → 清华大学. */
    private static void fillCodeAndPasswords(RegPwdActivity pwd, String code, String password) {
        Accounts.type(pwd, R.id.regpwd_et_code, code);
        Accounts.type(pwd, R.id.regpwd_et_pwd1, password);
        Accounts.type(pwd, R.id.regpwd_et_pwd2, password);
        pwd.findViewById(R.id.regpwd_et_school).performClick();
        Accounts.pickSchool(pwd, 0, 0, 1);
    }
}
