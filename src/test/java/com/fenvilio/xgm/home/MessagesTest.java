/*
 * Drives the system-message screen from a logged-in MainAct against the stub server. It checks
 * that unread messages are listed oldest first and that tapping an activity message opens its
 * detail and marks it handled. It also checks that clearing everything after the confirm marks
 * every message of the user handled and empties the list. Each test starts from a fresh server and
 * logs in first. messages() is the shared step that opens the screen and waits for its list
 * adapter.
 */
package com.fenvilio.xgm.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.home.MessageActivity;
import com.fenvilio.xgm.views.main.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** System messages (home.MessageActivity) from MainAct's 消息. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private MainAct main;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // The login screen's next started intent is MainAct, and opening it gives the screen the
        // tests tap from.
        main = TestSupport.open(TestSupport.nextStarted(Home.login("13800000001")));
    }

    private MessageActivity messages() {
        main.findViewById(R.id.main_tv_message).performClick();
        MessageActivity messages = TestSupport.open(TestSupport.nextStarted(main));
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        // Only the adapter's presence is awaited, not a row count, so an empty list also passes
        // this wait.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return messages;
    }

    @Test
    public void unreadMessagesAreListedAndAnActivityMessageOpensItsDetail() {
        MessageActivity messages = messages();
        ListView list = (ListView) messages.findViewById(R.id.message_listview);
        // oldest first, the newest at the bottom (where the list is scrolled to)
        assertEquals(Arrays.asList("系统消息", "春季摄影大赛"), Home.texts(list, R.id.item_message_tv_title));
        assertEquals("你收藏的「春季摄影大赛」发布了新公告", Home.texts(list, R.id.item_message_tv_content).get(1));

        // The toast count is taken before the tap, so the later check proves that opening an
        // unread message raises no toast.
        int toasts = ShadowToast.shownToastCount();
        Home.tapRow(list, 1);
        Intent detail = TestSupport.nextStarted(messages);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("actId"));
        Home.shown(TestSupport.open(detail));
        // The stub server's record for message 1 now has ishandle "1", so opening the detail
        // marked it handled.
        assertEquals("1", StubServer.store().get("umsgs", 1).s("ishandle"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // back from the detail, a second tap finds it read
        Home.tapRow(list, 1);
        // A second tap on the now-handled row is expected to raise the already-read toast, and
        // waitFor polls until it is the latest one.
        TestSupport.waitFor(() -> "此条消息已读过".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearAllAfterTheConfirmEmptiesTheList() {
        MessageActivity messages = messages();
        messages.findViewById(R.id.msg_rela_clean).performClick();
        // Clear-all first shows a confirm dialog found by its message, and the clear only happens
        // when its OK button is tapped.
        Home.confirm("你真的都看完啦？").findViewById(R.id.viewerutildialogshowdialog_btn_ok).performClick();
        // Polls until every stub message of user 1 has ishandle "1". The loop returns false at the
        // first unhandled one, and an empty result counts as done.
        TestSupport.waitFor(() -> {
            for (Row m : StubServer.store().where("umsgs", "user_id", "1")) {
                if (!"1".equals(m.s("ishandle"))) {
                    return false;
                }
            }
            return true;
        });
        TestSupport.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the success toast is seen, the list's adapter must hold no rows at all.
        assertEquals(0, ((ListView) messages.findViewById(R.id.message_listview)).getAdapter().getCount());
    }
}
