package com.fenvilio.xgm.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.VoteAct;
import com.fenvilio.xgm.views.user.VoteCandidateDetailAct;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Map;

/** Steps the share tests share: the screens that offer a share, the share popup, the stand-ins' questions. */
final class ShareSteps {
    private ShareSteps() {
    }

    /**
     * The QQ stand-in keeps its sign-in for the whole process, as the SDK does; each test is a fresh
     * start of the app, so that is dropped too (like the singletons TestApp clears).
     */
    static void freshProcess() {
        try {
            Field f = com.tencent.connect.auth.QQToken.class.getDeclaredField("TOKENS");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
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

    /** A candidate's page, opened by tapping it in the vote's grid. */
    static VoteCandidateDetailAct candidate(String voteId, int position) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), VoteAct.class);
        it.putExtra("vote_id", voteId);
        final VoteAct vote = TestSupport.open(it);
        final GridView grid = (GridView) vote.findViewById(R.id.vote_grid);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return TestSupport.open(TestSupport.nextStarted(vote));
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

    /** The question a sign-in or share stand-in is asking, once it shows. */
    static AlertDialog question(final String title) {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(String title) {
        return shadowOf(question(title)).getMessage().toString();
    }

    /** Answers the question with that title with the given button (DialogInterface.BUTTON_...). */
    static void answer(String title, int which) {
        question(title).getButton(which).performClick();
        TestSupport.waitFor(() -> true);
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
