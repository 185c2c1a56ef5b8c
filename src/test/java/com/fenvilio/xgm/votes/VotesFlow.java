package com.fenvilio.xgm.votes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the vote, lottery and coupon tests share: the activity detail, logging in, dialogs. */
final class VotesFlow {
    private VotesFlow() {
    }

    /** The detail of an activity as the lists open it, once its plugins are shown. */
    static DetailActivity detail(String actId) {
        Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailActivity.class);
        it.putExtra("actId", actId);
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, it).setup().get();
        TestSupport.waitFor(() -> {
            View layout = detail.findViewById(R.id.item_detailplug_layout_vote);
            return detail.findViewById(R.id.plug_lottery_layout_lottery) != null
                    || (layout != null && layout.getVisibility() == View.VISIBLE);
        });
        return detail;
    }

    /** Clicks the card view with the given id on the detail and returns the intent it started. */
    static Intent tapCard(DetailActivity detail, int cardId) {
        View card = findVisible(detail.getWindow().getDecorView(), cardId);
        if (card == null) {
            throw new AssertionError("no visible card " + detail.getResources().getResourceEntryName(cardId));
        }
        card.performClick();
        return TestSupport.nextStarted(detail);
    }

    private static View findVisible(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findVisible(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in on the login screen the app opened (phone, password, the button) and waits till it closes. */
    static void login(Intent loginIntent, String phone) {
        final LoginActivity login = TestSupport.open(loginIntent);
        ((EditText) login.findViewById(R.id.login_et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.login_bt_login).performClick();
        TestSupport.waitFor(() -> login.isFinishing());
    }

    /** Logs in from the login screen, as a person who taps "login" somewhere would. */
    static void login(String phone) {
        Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class);
        it.putExtra("from", "DetailActivity");
        login(it, phone);
    }

    static boolean loggedIn() {
        String t = CurrentUserInfo.getUserInfo().getToken();
        return t != null && t.length() > 0;
    }

    /** The text of the latest tip dialog (ViewerUtil.showTipDialog), or null. */
    static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView tv = (TextView) d.findViewById(R.id.viewerutildialogshowtipdialog_tv_msg);
        return tv == null ? null : tv.getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
