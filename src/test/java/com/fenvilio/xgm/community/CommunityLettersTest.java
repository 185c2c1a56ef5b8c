/*
 * Exercises community letters reached from the user centre: MyLettersAct0 hosts MyLettersAct as
 * its embedded community activity, and its rows open a ChatCommunityAct conversation. One test
 * reads a conversation and checks that opening it lowers the centre's unread badge from 3 to 2 and
 * marks the server's message row read. It then sends a reply. A second test stops the server and
 * checks the loading view, the network toast and the clear dialog; a third checks that an empty
 * send adds nothing.
 */
package com.fenvilio.xgm.community;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.user.ChatCommunityAct;
import com.fenvilio.xgm.views.user.MyLettersAct;
import com.fenvilio.xgm.views.user.MyLettersAct0;
import com.fenvilio.xgm.views.user.UserHomeAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Letters to communities, from the user centre's letters row. */
@RunWith(RobolectricTestRunner.class)
public class CommunityLettersTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The conversation with 北大摄影协会, as the letters list opens it. */
    private static ChatCommunityAct openConversation(UserHomeAct centre) {
        MyLettersAct0 host = CommunitySteps.follow(centre, R.id.user_home_layout_private);
        // The letters list is not the hosted screen itself but the activity its local manager
        // holds under the id community.
        MyLettersAct letters = (MyLettersAct) host.getLocalActivityManager().getActivity("community");
        assertEquals("北大摄影协会", CommunitySteps.rowText(letters, R.id.letters_listview, 0, R.id.item_letter_tv_community));
        // The row's count shows the one unread letter from this community.
        assertEquals("1", CommunitySteps.rowText(letters, R.id.letters_listview, 0, R.id.item_letter_tv_count));
        return CommunitySteps.tapRow(letters, R.id.letters_listview, 0);
    }


    @Test
    public void readAndWriteALetterFromTheLettersTab() {
        CommunitySteps.login("13800000001");
        UserHomeAct centre = CommunitySteps.userCentre();
        // one unread letter from 北大摄影协会 and two unread bazaar replies
        CommunitySteps.waitForText(centre, R.id.user_home_tv_msg_count, "3");
        final ChatCommunityAct chat = openConversation(centre);
        final ListView talk = (ListView) chat.findViewById(R.id.chatcommunity_listview);
        assertEquals("请问招新面试在哪里？", CommunitySteps.rowText(chat, R.id.chatcommunity_listview, 0, R.id.item_chat_message_tv_content));
        assertEquals("周五下午三点，燕园摄影工作室见", CommunitySteps.rowText(chat, R.id.chatcommunity_listview, 1, R.id.item_chat_message_tv_content));
        // opening it marked the letter read, and the user centre's badge follows
        CommunitySteps.waitForText(centre, R.id.user_home_tv_msg_count, "2");
        // Message row 2 is the letter that was just opened.
        assertEquals(true, CommunitySteps.row("community_messages", 2).is("read"));

        ((EditText) chat.findViewById(R.id.chatcommunity_et_content)).setText("收到，谢谢！");
        chat.findViewById(R.id.chatcommunity_bt_send).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The sent letter is appended, taking the conversation from two rows to three.
                return talk.getAdapter().getCount() == 3;
            }
        });
        assertEquals("收到，谢谢！", CommunitySteps.rowText(chat, R.id.chatcommunity_listview, 2, R.id.item_chat_message_tv_content));
        // A successful send also clears the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.chatcommunity_et_content)).getText().toString());
        // The new message is stored as row 4, with direction FROM_USER since the user wrote it.
        assertEquals("收到，谢谢！", CommunitySteps.row("community_messages", 4).s("content"));
        assertEquals("FROM_USER", CommunitySteps.row("community_messages", 4).s("direction"));
    }

    @Test
    public void withoutTheNetworkTheLettersSaySoAndCanStillBeCleared() {
        CommunitySteps.login("13800000001");
        UserHomeAct centre = CommunitySteps.userCentre();
        // Stopped after the centre has loaded but before the letters screen opens, so it is the
        // letters request that fails.
        StubServer.stop();
        MyLettersAct0 host = CommunitySteps.follow(centre, R.id.user_home_layout_private);
        final MyLettersAct letters = (MyLettersAct) host.getLocalActivityManager().getActivity("community");
        // Loading is over once its view is GONE, even though no list arrived.
        TestSupport.waitFor(() -> letters.findViewById(R.id.letters_layout_loading).getVisibility() == View.GONE);
        assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
        // no list came, so there is nothing on screen yet to refresh
        letters.findViewById(R.id.topbar_next_img).performClick();
        // Confirming the clear dialog must leave the screen open, not finish it.
        CommunitySteps.confirm();
        assertEquals(false, letters.isFinishing());
    }

    @Test
    public void anEmptyLetterIsNotSent() {
        CommunitySteps.login("13800000001");
        ChatCommunityAct chat = openConversation(CommunitySteps.userCentre());
        // Called only for its wait: it returns once both rows are loaded, so the count of 2 below
        // cannot come from a list still filling.
        CommunitySteps.rowText(chat, R.id.chatcommunity_listview, 1, R.id.item_chat_message_tv_content);
        chat.findViewById(R.id.chatcommunity_bt_send).performClick();
        // Lets 1000 ms of scheduled work run, giving any send time to happen before the checks.
        TestSupport.runClock(1000);
        assertEquals(2, ((ListView) chat.findViewById(R.id.chatcommunity_listview)).getAdapter().getCount());
        // No row 4 in the store means no letter reached the server.
        assertEquals(null, CommunitySteps.row("community_messages", 4));
    }
}
