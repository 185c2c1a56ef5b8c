package com.fenvilio.xgm.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Steps the share tests share: the screens that offer a share, the share popup, the stand-ins' log. */
final class ShareSteps {
    private ShareSteps() {
    }

    /** An activity's detail as the home list opens it, once it has loaded. */
    static DetailActivity activityDetail(String actId, final String title) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        it.putExtra("actId", actId);
        it.putExtra("className", "HomePageAct");
        final DetailActivity detail = TestSupport.open(it);
        TestSupport.waitFor(() -> title.equals(text(detail, R.id.detail_tv_title)));
        return detail;
    }

    /** A bazaar post as the bazaar list opens it, once it has loaded. */
    static BazaarDetailAct bazaarPost(String id, final String topic) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BazaarDetailAct.class);
        it.putExtra("id", id);
        it.putExtra("from", "BazaarAct");
        final BazaarDetailAct post = TestSupport.open(it);
        TestSupport.waitFor(() -> topic.equals(text(post, R.id.bazaardetail_tv_topic)));
        return post;
    }

    /** Taps the first page of the pager and opens the picture viewer it starts. */
    static Activity tapPicture(Activity from, int pagerId) {
        final ViewPager pager = (ViewPager) from.findViewById(pagerId);
        TestSupport.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        return TestSupport.open(TestSupport.nextStarted(from));
    }

    /** The share popup showing now. */
    static PopupWindow popup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pop == null || !pop.isShowing()) {
            throw new AssertionError("no share popup showing");
        }
        return pop;
    }

    /** Taps the cell with that label in the share popup showing now. */
    static void tapShareCell(String label) {
        AdapterView<?> grid = (AdapterView<?>) popup().getContentView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(text(cell, R.id.item_webviewpop_text))) {
                grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no share cell " + label);
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The rest of the latest log message that starts with prefix, or null. */
    static String logAfter(String prefix) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith(prefix)) {
                found = item.msg.substring(prefix.length());
            }
        }
        return found;
    }

    static String text(Activity a, int id) {
        TextView tv = (TextView) a.findViewById(id);
        return tv == null ? null : tv.getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
