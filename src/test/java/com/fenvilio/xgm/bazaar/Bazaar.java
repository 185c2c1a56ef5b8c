package com.fenvilio.xgm.bazaar;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.v2.BazaarAct;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the bazaar tests share. */
final class Bazaar {
    private Bazaar() {
    }

    /** Logs in as the seed user with that phone and opens MainAct as the login screen does. */
    static MainAct main(String phone) {
        LoginActivity login = Accounts.login(phone, "123456");
        return TestSupport.open(TestSupport.nextStarted(login));
    }

    /** The bazaar tab of MainAct, once its first page has come. */
    static BazaarAct tab(MainAct main) {
        main.findViewById(R.id.main_tab_bazaar).performClick();
        final BazaarAct bazaar = (BazaarAct) main.getLocalActivityManager().getActivity("bazaar");
        final ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return bazaar;
    }

    /** The "me" tab of MainAct. */
    static Activity me(MainAct main) {
        main.findViewById(R.id.main_tab_me).performClick();
        return main.getLocalActivityManager().getActivity("me");
    }

    /** The row of the list whose topic is that text, laid out by the adapter. */
    static View row(ListView list, String topic) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = (TextView) row.findViewById(topic(row));
            if (tv != null && topic.equals(tv.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + topic);
    }

    private static int topic(View row) {
        return row.findViewById(R.id.item_find_tv_topic) != null ? R.id.item_find_tv_topic : R.id.item_mypub_tv_topic;
    }

    /** The screen that the activity started, opened as the system would. */
    static <T extends Activity> T next(Activity from) {
        return TestSupport.open(TestSupport.nextStarted(from));
    }

    /** Waits until the view with that id is shown. */
    static void shown(final Activity a, final int id) {
        TestSupport.waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** Taps the confirm button of the latest ViewerUtil.showDialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();
    }

    /** Types the text into the EditText with that id. */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses Enter in the EditText with that id, as the soft keyboard does. */
    static void enter(Activity a, int id) {
        View v = a.findViewById(id);
        v.requestFocus();
        // Robolectric's activity reports no focus of its own: tell it which view the person tapped
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(v);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The latest toast's text, or null. */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
