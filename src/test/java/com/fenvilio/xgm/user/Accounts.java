package com.fenvilio.xgm.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.user.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the account tests share; login() is also there for the other areas' tests. */
public final class Accounts {
    private Accounts() {
    }

    /** Logs in through LoginActivity's fields and button, as a person does; returns the finished screen. */
    public static LoginActivity login(String phone, String pwd) {
        LoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        return login(login, phone, pwd);
    }

    /** Types the phone and password into an open LoginActivity, taps login and waits for it to close. */
    public static LoginActivity login(final LoginActivity login, String phone, String pwd) {
        type(login, R.id.login_et_account, phone);
        type(login, R.id.login_et_pwd, pwd);
        login.findViewById(R.id.login_bt_login).performClick();
        TestSupport.waitFor(() -> login.isFinishing());
        if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken())) {
            throw new AssertionError("not logged in");
        }
        return login;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message in the latest ViewerUtil tip dialog, or null when none is showing. */
    public static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView tv = (TextView) d.getWindow().findViewById(R.id.viewerutildialogshowtipdialog_tv_msg);
        return tv == null ? null : tv.getText().toString();
    }
}
