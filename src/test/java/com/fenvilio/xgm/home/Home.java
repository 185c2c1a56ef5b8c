package com.fenvilio.xgm.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.user.Accounts;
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
    static LoginActivity login(String phone) {
        return Accounts.login(phone, "123456");
    }

    /** The tappable "more" part of the list's footer row. */
    static View footer(ListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((android.view.ViewGroup) footer).getChildAt(0);
    }

    static String text(View v) {
        return find(v, TextView.class).getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Opens the detail of the feed row with this title, as a tap on it does; waits for it to show. */
    static com.fenvilio.xgm.views.home.DetailActivity openDetail(MainAct main, String title) {
        HomePageAct2 feed = feed(main);
        tapRow(feedList(feed), texts(feedList(feed), R.id.item_hpage_tv_title).indexOf(title));
        return shown(TestSupport.<com.fenvilio.xgm.views.home.DetailActivity>open(TestSupport.nextStarted(feed)));
    }

    /** Waits until the detail has its answer on screen. */
    static com.fenvilio.xgm.views.home.DetailActivity shown(com.fenvilio.xgm.views.home.DetailActivity detail) {
        TestSupport.waitFor(() -> detail.findViewById(R.id.detail_rela).getVisibility() == View.VISIBLE);
        return detail;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The showing confirm dialog (ViewerUtil.showDialog) with this message. */
    static android.app.Dialog confirm(String message) {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView msg = (TextView) shown.get(i).findViewById(R.id.viewerutildialogshowdialog_tv_msg);
            if (shown.get(i).isShowing() && msg != null && message.equals(msg.getText().toString())) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog " + message);
    }

    /** Clicks data row index of the list as a tap would. */
    static void tapRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
