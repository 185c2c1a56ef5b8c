package com.fenvilio.xgm.votes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.models.data.VoteCandidateModel;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the vote, lottery and coupon tests share: the activity detail, logging in, dialogs. */
final class VotesFlow {
    private VotesFlow() {
    }

    /** The detail of an activity as the lists open it ("actId"), once its plugin cards are shown. */
    static DetailActivity detail(String actId) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        it.putExtra("actId", actId);
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, it).setup().get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.plug_lottery_layout_lottery) != null);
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
        Accounts.login((LoginActivity) TestSupport.open(loginIntent), phone, "123456");
    }

    /** Logs in from the login screen, as a person who taps "login" somewhere would. */
    static void login(String phone) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        it.putExtra("from", "DetailActivity");
        login(it, phone);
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

    /** The grid cell of the candidate with this title (the adapter keeps one view per cell). */
    static View cell(GridView grid, String title) {
        return grid.getAdapter().getView(position(grid, title), null, grid);
    }

    static int position(GridView grid, String title) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((VoteCandidateModel) grid.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no candidate " + title);
    }

    /** Every view with this id under the root, in layout order. */
    static List<View> all(View root, int id) {
        List<View> out = new ArrayList<View>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
