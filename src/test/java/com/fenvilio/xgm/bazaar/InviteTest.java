/*
 * Robolectric tests of an invite post's detail screen, run with the ActiveKeyboard shadow so the
 * comment fields take typed text and the enter key. One test covers enrolling, listing who
 * enrolled, commenting, replying inside an older thread and opening the poster's profile. The
 * other has the server refuse a second enrolment by the same account. Each test reaches the detail
 * screen through open, and checks both the screen and the stub store's rows.
 */
package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.user.Accounts;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.OtherMsgAct;
import com.fenvilio.xgm.views.v2.BazaarAct;
import com.fenvilio.xgm.views.v2.BazaarEntryAct;
import com.fenvilio.xgm.views.v2.InviteDetailAct;
import com.fenvilio.xgm.views.v2.InviteMsgAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActiveKeyboard.class)
public class InviteTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Returns only after the detail layout is shown, so callers start from a loaded screen; main
     * is the activity that starts the detail, which Bazaar.next reads from.
     */
    private static InviteDetailAct open(MainAct main, BazaarAct bazaar) {
        ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        Bazaar.row(list, "周末一起去爬香山").findViewById(R.id.item_find_layout_all).performClick();
        InviteDetailAct invite = Bazaar.next(main);
        Bazaar.shown(invite, R.id.bazaardetail_layout_all);
        return invite;
    }

    @Test
    public void enrolCommentReplyAndSeeWhoCame() {
        MainAct main = Bazaar.main("13800000003");
        final InviteDetailAct invite = open(main, Bazaar.tab(main));
        // One enrolment is seeded, so this account's enrolment raises the count to two and hides
        // the apply button.
        assertEquals("1人已报名", Bazaar.text(invite, R.id.bazaardetail_tv_paticapator));
        invite.findViewById(R.id.bazaardetail_btn_apply).performClick();
        TestSupport.waitFor(() -> "报名成功".equals(Bazaar.toast()));
        assertEquals("2人已报名", Bazaar.text(invite, R.id.bazaardetail_tv_paticapator));
        assertEquals(View.GONE, invite.findViewById(R.id.bazaardetail_btn_apply).getVisibility());

        invite.findViewById(R.id.bazaardetail_layout_particapator).performClick();
        BazaarEntryAct entry = Bazaar.next(invite);
        final GridView grid = (GridView) entry.findViewById(R.id.bazaar_entry_grid);
        // The grid fills asynchronously; its two cells are the seeded enrollee and this account.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        Bazaar.type(invite, R.id.bazaardetail_et_comment, "我也去");
        Bazaar.enter(invite, R.id.bazaardetail_et_comment);
        TestSupport.waitFor(() -> StubServer.store().first("bazaar_msgs", "content", "我也去") != null);
        final ListView comments = (ListView) invite.findViewById(R.id.bazaardetail_listview);
        // Two threads are listed: the seeded one and the comment just sent.
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);

        // the older thread (user 1's question) opens its replies
        comments.performItemClick(null, 1, 1);
        InviteMsgAct thread = Bazaar.next(invite);
        Bazaar.type(thread, R.id.invite_msg_et_content, "几点回来？");
        Bazaar.enter(thread, R.id.invite_msg_et_content);
        TestSupport.waitFor(() -> StubServer.store().first("bazaar_msgs", "content", "几点回来？") != null);
        Row reply = StubServer.store().first("bazaar_msgs", "content", "几点回来？");
        // The reply is filed under the seeded thread's question id, 5, rather than starting a new
        // question.
        assertEquals("5", reply.s("question_id"));

        invite.findViewById(R.id.bazaardetail_tv_nickname).performClick();
        Intent other = TestSupport.nextStarted(invite);
        assertEquals(OtherMsgAct.class.getName(), other.getComponent().getClassName());
        // The nickname opens the poster's profile, with the poster's user id passed as the string
        // extra "userId".
        assertEquals("2", other.getStringExtra("userId"));
    }

    @Test
    public void aSecondEnrolmentIsRefused() {
        MainAct main = Bazaar.main("13800000003");
        BazaarAct bazaar = Bazaar.tab(main);
        InviteDetailAct first = open(main, bazaar);
        // Two detail screens for the same invite both show the apply button, so the second tap
        // reaches the server, which must refuse it.
        InviteDetailAct second = open(main, bazaar);
        first.findViewById(R.id.bazaardetail_btn_apply).performClick();
        TestSupport.waitFor(() -> "报名成功".equals(Bazaar.toast()));
        second.findViewById(R.id.bazaardetail_btn_apply).performClick();
        TestSupport.waitFor(() -> Accounts.tip() != null);
        assertEquals("你已经报过名了", Accounts.tip());
        // Only one enrolment row exists for user 3 after both taps.
        assertEquals(1, StubServer.store().where("enrolls", "user_id", 3).size());
    }
}
