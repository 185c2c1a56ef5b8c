/*
 * Tests replies on the comment timeline reached from activity 1's detail page, against the
 * server's replies table for comment 1. One test first replies to the comment itself through a row
 * tap, then to an existing reply through a clickable span in that reply's line. It checks both the
 * rendered reply lines and the stored rows' reply_to and user_id. The other two tests check that
 * empty text and a missing login leave the stored count at the two replies the assertions expect
 * before any send.
 */
package com.fenvilio.xgm.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.home.PluginTrendsPtAct;
import com.fenvilio.xgm.views.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Callers tap a row or a span first, which opens the bottom bar and sets whom the reply
     * answers; this only fills the input and taps send.
     */
    private static void send(final PluginTrendsPtAct pt, String text) {
        ((EditText) pt.findViewById(R.id.plugin_pt_comm_et_input)).setText(text);
        pt.findViewById(R.id.plugin_pt_comm_bt_send).performClick();
    }

    /** A reply to the comment (row tap), then a reply to a reply (its body): the row shows the server's list. */
    @Test
    public void replyToCommentAndToReply() {
        Accounts.login("13800000002", "123456");
        final PluginTrendsPtAct pt = Comments.timeline(Comments.detail("1"));
        final View bar = pt.findViewById(R.id.plugin_pt_comm_bottom);

        // A tap on the row itself addresses the comment, so the stored reply ends with an empty
        // reply_to, as checked at the end.
        Comments.row(pt, 1).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("回复@小明", ((EditText) pt.findViewById(R.id.plugin_pt_comm_et_input)).getHint().toString());
        send(pt, "几点开始？");
        // The bar closing marks the end of the send; the row is then rebuilt from the adapter to
        // read the new reply list.
        TestSupport.waitFor(() -> bar.getVisibility() == View.GONE);
        String replies = Comments.replies(Comments.row(pt, 1));
        // Two replies existed, so the new one is line index 2, written as sender, colon, text,
        // with no reply target.
        assertEquals(3, replies.split("\n").length);
        assertTrue(replies, replies.split("\n")[2].startsWith("北大摄影协会:几点开始？"));

        // the body of 小明's reply "谢谢！" answers 小明
        ViewGroup box = (ViewGroup) Comments.row(pt, 1).findViewById(R.id.item_plugin_pt_dt_org_dt_cmt_content_layout);
        // Child 1 of the reply box is the second reply line; its username TextView holds several
        // clickable spans, and span index 2 makes the hint name that reply's author again.
        TextView line = (TextView) box.getChildAt(1).findViewById(R.id.item_orgtrends_tv_username);
        ClickableSpan[] spans = ((Spanned) line.getText()).getSpans(0, line.getText().length(), ClickableSpan.class);
        spans[2].onClick(line);
        assertEquals("回复@小明", ((EditText) pt.findViewById(R.id.plugin_pt_comm_et_input)).getHint().toString());
        send(pt, "九点");
        // The rebuilt row is polled until a fourth reply line appears; that line shows sender, the
        // reply word, target, then the text.
        TestSupport.waitFor(() -> Comments.replies(Comments.row(pt, 1)).split("\n").length == 4);
        assertTrue(Comments.replies(Comments.row(pt, 1)).split("\n")[3].startsWith("北大摄影协会回复小明:九点"));

        List<Row> stored = StubServer.store().where("replies", "comment_id", 1);
        assertEquals(4, stored.size());
        // Stored rows keep insertion order: index 2 is the row-tap reply with empty reply_to,
        // index 3 the span reply with reply_to 1 and user_id 2.
        assertEquals("", stored.get(2).s("reply_to"));
        assertEquals("1", stored.get(3).s("reply_to"));
        assertEquals("2", stored.get(3).s("user_id"));
    }

    /** Empty text is refused with a toast; no request and no progress dialog left behind. */
    @Test
    public void emptyReplyIsRefused() {
        Accounts.login("13800000002", "123456");
        PluginTrendsPtAct pt = Comments.timeline(Comments.detail("1"));
        Comments.row(pt, 1).performClick();
        // Empty text is refused before any request: a toast, no progress dialog left showing, and
        // still two stored replies.
        send(pt, "");
        assertEquals("输入内容不能为空", Comments.toast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, StubServer.store().where("replies", "comment_id", 1).size());
    }

    /** Without login the send button opens LoginActivity and nothing is sent. */
    @Test
    public void replyWithoutLoginOpensLogin() {
        PluginTrendsPtAct pt = Comments.timeline(Comments.detail("1"));
        Comments.row(pt, 1).performClick();
        send(pt, "几点开始？");
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(pt).getComponent().getClassName());
        // The clock runs 500 ms so that any delayed send would have landed before the count is
        // checked.
        TestSupport.runClock(500);
        assertEquals(2, StubServer.store().where("replies", "comment_id", 1).size());
    }
}
