/*
 * Drives an activity detail's comment card into the comment timeline under Robolectric, against
 * stub-server rows the tests add through Comments. The first test checks the card's total, the
 * timeline's first page of 10, one row's picture and reply box with its expand and collapse
 * toggle, and paging until the end toast. The second checks that a comment sent after a load-more
 * replaces the adapter with a fresh first page. Steps wait on TestSupport.waitFor because each
 * screen fills from server answers.
 */
package com.fenvilio.xgm.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.PluginTrendsPtAct;
import com.fenvilio.xgm.views.home.SendCommentAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The card's total, the rows with pictures and replies, the reply toggle, the next page. */
    @Test
    public void readTimelineFromTheDetailsCommentCard() {
        // Nine extra comments on activity 1 from user 2; with the two the card already counts, its
        // total reads (11).
        for (int i = 1; i <= 9; i++) {
            Comments.comment("1", 2, "早先的吐槽" + i, 400 + i);
        }
        Row first = StubServer.store().get("comments", 1);
        // Five more replies to comment row 1 give it seven replies. Collapsed, the box shows five
        // replies plus the 显示全部 line (6 lines); expanded, it shows all seven plus 收起 (8 lines).
        for (int i = 1; i <= 5; i++) {
            Comments.reply(first, 3, 1, "补充" + i, 170 - i);
        }
        final DetailActivity detail = Comments.detail("1");
        TestSupport.waitFor(() -> "(11)".equals(Comments.text(detail, R.id.item_detailplug_tv_commentnum)));

        PluginTrendsPtAct pt = Comments.timeline(detail);
        final ListView list = Comments.list(pt);
        // The first page holds 10 of the 11 comments; the eleventh arrives only with the next
        // page.
        assertEquals(10, list.getAdapter().getCount());
        View newest = Comments.row(pt, 0);
        assertEquals("期待！", Comments.text(newest.findViewById(R.id.item_plugin_pt_dt_org_dt_content)));
        View withPicture = Comments.row(pt, 1);
        assertEquals("这次比赛的主题是什么？", Comments.text(withPicture.findViewById(R.id.item_plugin_pt_dt_org_dt_content)));
        assertEquals("小明", Comments.text(withPicture.findViewById(R.id.item_plugin_pt_dt_org_name)));
        assertEquals(1, Comments.pictures(withPicture).size());

        String replies = Comments.replies(withPicture);
        assertTrue(replies, replies.startsWith("北大摄影协会回复小明:主题是“春天”"));
        assertEquals(6, replies.split("\n").length);
        assertTrue(replies, replies.endsWith("显示全部\n"));
        ViewGroup box = (ViewGroup) withPicture.findViewById(R.id.item_plugin_pt_dt_org_dt_cmt_content_layout);
        // Child 5 is the sixth line, the toggle under the five visible replies; once expanded, the
        // toggle moves to child 7, after all seven replies.
        box.getChildAt(5).performClick();
        replies = Comments.replies(withPicture);
        assertEquals(8, replies.split("\n").length);
        assertTrue(replies, replies.contains("阿杰回复小明:补充5") && replies.endsWith("收起\n"));
        box.getChildAt(7).performClick();
        assertTrue(Comments.replies(withPicture).endsWith("显示全部\n"));

        // Loading more appends the one remaining comment (11 rows); a second scroll finds nothing
        // left and shows the end toast.
        Comments.scrollToBottom(list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("早先的吐槽9", Comments.text(Comments.row(pt, 10).findViewById(R.id.item_plugin_pt_dt_org_dt_content)));
        Comments.scrollToBottom(list);
        TestSupport.waitFor(() -> "已加载全部".equals(Comments.toast()));
    }

    /** A comment sent from the timeline's send screen after a load-more reloads the list from its first page. */
    @Test
    public void sendingAfterLoadMoreShowsTheFirstPageWithTheNewComment() {
        for (int i = 1; i <= 9; i++) {
            Comments.comment("1", 2, "早先的吐槽" + i, 400 + i);
        }
        Accounts.login("13800000001", "123456");
        PluginTrendsPtAct pt = Comments.timeline(Comments.detail("1"));
        final ListView list = Comments.list(pt);
        Comments.scrollToBottom(list);
        // Loads the second page before sending, so the list holds 11 rows when the comment is
        // sent.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);

        pt.findViewById(R.id.img_report).performClick();
        Intent started = TestSupport.nextStarted(pt);
        final SendCommentAct send = Comments.open(started);
        ((EditText) send.findViewById(R.id.comm_et_input)).setText("刚到现场");
        send.findViewById(R.id.send_comm_img).performClick();
        TestSupport.waitFor(() -> send.isFinishing());
        // Keeps the current adapter so the reload can be detected by a new adapter being set.
        final ListAdapter before = list.getAdapter();
        Comments.returnResult(pt, started, send);
        TestSupport.waitFor(() -> list.getAdapter() != before);
        assertEquals("刚到现场", Comments.text(Comments.row(pt, 0).findViewById(R.id.item_plugin_pt_dt_org_dt_content)));
        // Back to 10 rows, not 12: the reload restarts at the first page instead of adding to the
        // 11 already shown.
        assertEquals(10, list.getAdapter().getCount());
    }
}
