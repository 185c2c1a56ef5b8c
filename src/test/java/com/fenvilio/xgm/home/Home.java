package com.fenvilio.xgm.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.v2.HomePageAct2;
import com.fenvilio.xgm.views.widget.PullDownView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the home tests: starting MainAct as WelcomeAct does, logging in, reading lists. */
final class Home {
    private Home() {
    }

    /** MainAct as WelcomeAct starts it, with its activity feed loaded. */
    static MainAct main() {
        MainAct main = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), MainAct.class));
        final HomePageAct2 feed = feed(main);
        TestSupport.waitFor(() -> feedList(feed).getAdapter().getCount() > 2);
        return main;
    }

    static HomePageAct2 feed(MainAct main) {
        return (HomePageAct2) main.getLocalActivityManager().getActivity("act");
    }

    static ListView feedList(Activity feed) {
        return ((PullDownView) feed.findViewById(R.id.pulldownview)).getListView();
    }

    /** Logs in through LoginActivity's fields and button, as the "我" tab sends a logged-out user there. */
    static void login(String phone) {
        LoginActivity login = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
        login.findViewById(R.id.login_bt_login).performClick();
        TestSupport.waitFor(() -> login.isFinishing());
        if (CurrentUserInfo.getUserInfo().getToken() == null) {
            throw new AssertionError("not logged in");
        }
    }

    /** The text of view id in every data row of the list (header and footer rows left out). */
    static List<String> texts(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Clicks data row index of the list as a tap would. */
    static void tapRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
