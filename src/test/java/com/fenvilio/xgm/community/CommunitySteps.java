package com.fenvilio.xgm.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.user.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Steps the community tests share: logging in, following a click to the next screen, the app's dialogs. */
final class CommunitySteps {
    private CommunitySteps() {
    }

    /** Logs in through LoginActivity as a screen that needs a login opens it (from="DetailActivity"). */
    static void login(String phone) {
        final LoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("from", "DetailActivity"));
        ((EditText) login.findViewById(R.id.login_et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.login_bt_login).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /** Clicks the view and opens the screen the click started (once the server has answered, if it asks). */
    static <T extends Activity> T follow(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        return next(from);
    }

    /** Waits until the activity starts another screen, and opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(final Activity from) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return (T) TestSupport.open(TestSupport.nextStarted(from));
    }

    /** Waits until the view with that id shows the text. */
    static void waitForText(final Activity on, final int viewId, final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) on.findViewById(viewId)).getText().toString());
            }
        });
    }

    /** The message of the app's latest tip or confirm dialog (ViewerUtil). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tip = (TextView) d.findViewById(R.id.viewerutildialogshowtipdialog_tv_msg);
        if (tip == null) {
            tip = (TextView) d.findViewById(R.id.viewerutildialogshowdialog_tv_msg);
        }
        return tip.getText().toString();
    }

    /** Presses OK on the latest confirm dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();
    }

    /** The stub server's row of a table. */
    static Row row(String table, Object id) {
        return StubServer.store().get(table, id);
    }

    static boolean loggedIn() {
        return !StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getToken());
    }
}
