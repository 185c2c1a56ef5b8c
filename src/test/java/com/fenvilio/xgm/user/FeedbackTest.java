/*
 * Tests the feedback screen reached from settings as user 1. Sent text must land in the stub
 * server as a message to community 4, and in the local database, before the screen closes with a
 * thank-you toast. Empty text is refused without a request, and a double tap sends once. setUp
 * opens a new feedback screen for each test on a reset server.
 */
package com.fenvilio.xgm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.db.DBManager;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.user.FeedbackActivity;
import com.fenvilio.xgm.views.user.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Each test checks the stub store's community_messages table, before and after sending.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * The screen under test, opened through settings in setUp.
     */
    private FeedbackActivity feedback;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // fromMeTab logs in as user 1 and opens the settings row of the user centre.
        SettingActivity settings = Accounts.fromMeTab(R.id.user_home_layout_setting);
        settings.findViewById(R.id.setting_rela_feedback).performClick();
        feedback = TestSupport.open(TestSupport.nextStarted(settings));
    }

    /** Settings → feedback: the text becomes a letter in community 4's inbox and the screen closes. */
    @Test
    public void sendsFeedbackToCommunity4() {
        Accounts.type(feedback, R.id.feedback_et_content, "签到页面打不开");
        feedback.findViewById(R.id.feedback_bt_send).performClick();
        // The screen finishes only after the send has completed, so waiting for it also waits for
        // the request.
        TestSupport.waitFor(() -> feedback.isFinishing());

        assertEquals("谢谢你的反馈噢", ShadowToast.getTextOfLatestToast());
        List<Row> inbox = StubServer.store().where("community_messages", "community_id", "4");
        // The last of community 4's rows is taken as the one just sent, since the seed may hold
        // others there.
        Row sent = inbox.get(inbox.size() - 1);
        assertEquals("签到页面打不开", sent.s("content"));
        // The sender is the logged-in user, id 1.
        assertEquals("1", sent.s("user_id"));
        // The message is also saved in the local database under community "4".
        assertEquals("签到页面打不开", DBManager.getInstance().loadCommMsgs("4").get(0).getContent());
    }

    @Test
    public void refusesEmptyText() {
        // All messages are counted, not just community 4's, so a send anywhere would show.
        int before = StubServer.store().t("community_messages").size();
        feedback.findViewById(R.id.feedback_bt_send).performClick();
        // The toast is checked right after the click: the empty check happens before any request.
        assertEquals("留白可不是英雄所为噢", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, StubServer.store().t("community_messages").size());
    }

    /** A finger's tap on the view: down, up, and the click it posts. */
    private static void tap(View view) {
        // Down and up share the same down time; up comes 50 ms later, short enough to count as a
        // tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The click is posted on the up event, so the main looper must run for it to happen.
        ShadowLooper.idleMainLooper();
    }

    /** A quick second tap on 发送 while the first is under way sends nothing more. */
    @Test
    public void doubleTapSendsOnce() {
        // Counts community 4's messages first, so only messages sent by this test change the
        // number.
        int before = StubServer.store().where("community_messages", "community_id", "4").size();
        Accounts.type(feedback, R.id.feedback_et_content, "签到页面打不开");
        tap(feedback.findViewById(R.id.feedback_bt_send));
        // The second tap lands before the first send has finished, because the wait comes after
        // both taps.
        tap(feedback.findViewById(R.id.feedback_bt_send));
        TestSupport.waitFor(() -> feedback.isFinishing());

        // Exactly one new message: the second tap was ignored.
        assertEquals(before + 1, StubServer.store().where("community_messages", "community_id", "4").size());
    }
}
