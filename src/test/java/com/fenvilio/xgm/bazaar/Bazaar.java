package com.fenvilio.xgm.bazaar;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.v2.BazaarAct;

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

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
