package com.fenvilio.xgm.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.views.cityschool.SelectCityAct;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.user.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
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

    /** Taps the list's row at the position, once the list has rows. */
    public static void clickRow(final ListView list, int position) {
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** Hands the result of a finished picker back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Intent started, Activity picker) {
        if (!picker.isFinishing()) {
            throw new AssertionError(picker.getClass().getSimpleName() + " did not finish");
        }
        ShadowActivity shadow = org.robolectric.Shadows.shadowOf(picker);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Goes through the SelectCityAct the caller just started: province, city, school rows. */
    public static void pickSchool(Activity caller, int province, int city, int school) {
        Intent started = TestSupport.nextStarted(caller);
        SelectCityAct pick = TestSupport.open(started);
        clickRow((ListView) pick.findViewById(R.id.listview_province), province);
        clickRow((ListView) pick.findViewById(R.id.listview_city), city);
        clickRow((ListView) pick.findViewById(R.id.listview_school), school);
        returnResult(caller, started, pick);
    }

    /** Goes through the SelectMajorAct the caller just started and taps the row. */
    public static void pickMajor(Activity caller, int row) {
        Intent started = TestSupport.nextStarted(caller);
        Activity pick = TestSupport.open(started);
        clickRow((ListView) pick.findViewById(R.id.listview_major), row);
        returnResult(caller, started, pick);
    }

    /** Picks the sex in the dialog that uinfo_layout_sex opens. */
    public static void pickSex(Activity uinfo, boolean girl) {
        uinfo.findViewById(R.id.uinfo_layout_sex).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(girl ? R.id.dialog_sex_gril : R.id.dialog_sex_boy).performClick();
    }

    /** Sets the admission date in the date picker that uinfo_et_admtime opens (month from 1). */
    public static void pickDate(Activity uinfo, int year, int month, int day) {
        uinfo.findViewById(R.id.uinfo_et_admtime).performClick();
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Logs in as user 1, opens the "me" tab, taps the row and opens the screen it starts. */
    public static <T extends Activity> T fromMeTab(int rowId) {
        Activity login = login("13800000001", "123456");
        while (org.robolectric.Shadows.shadowOf(login).getNextStartedActivity() != null) {
            // the MainAct that the login opened: a new one is opened below
        }
        Activity home = meTab();
        home.findViewById(rowId).performClick();
        return TestSupport.open(TestSupport.nextStarted(home));
    }

    /** Opens MainAct on its "me" tab and returns the UserHomeAct inside it. */
    public static com.fenvilio.xgm.views.user.UserHomeAct meTab() {
        Intent main = new Intent(RuntimeEnvironment.getApplication(), com.fenvilio.xgm.views.main.MainAct.class)
                .putExtra("index", 2);
        android.app.ActivityGroup host = TestSupport.open(main);
        return (com.fenvilio.xgm.views.user.UserHomeAct) host.getLocalActivityManager().getActivity("me");
    }

    /** The "data" of a GET answer from the stub server, as text. */
    public static String serverData(String pathAndQuery) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                com.fenvilio.xgm.stubserver.StubServer.BASE_URL + pathAndQuery).openConnection();
        java.io.InputStream in = c.getInputStream();
        String body = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return new org.json.JSONObject(body).getString("data");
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
