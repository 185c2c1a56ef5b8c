/*
 * Robolectric tests of the bazaar tab in the letters screen, which lists one letter per post that
 * has messages. The tests open a sale's thread in BazaarMsgsAct and an invite's thread in
 * InviteDetailAct2, and pull a newer comment into the invite's thread. They also check the message
 * shown when the server is stopped, and sharing an invite that has no pictures. Each test goes
 * from the me screen's private entry to MyLettersAct0, clicks the right tab header, and takes the
 * hosted tab activity by the id "bazaar".
 */
package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.Row;
import com.fenvilio.xgm.stubserver.Store;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.MyLettersAct0;
import com.fenvilio.xgm.views.v2.BazaarMsgsAct;
import com.fenvilio.xgm.views.v2.InviteDetailAct2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LettersTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void repliesToMyPostsOpenTheirThreads() {
        MainAct main = Bazaar.main("13800000001");
        Bazaar.me(main).findViewById(R.id.user_home_layout_private).performClick();
        MyLettersAct0 letters = Bazaar.next(main);
        letters.findViewById(R.id.two_tab_tv_right).performClick();
        android.app.Activity tab = letters.getLocalActivityManager().getActivity("bazaar");
        final ListView list = (ListView) tab.findViewById(R.id.letters_listview);
        // Two letters, one per seeded post with messages; their order is not assumed, so the loop
        // below finds each position by topic.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        int item = -1;
        int invite = -1;
        for (int i = 0; i < 2; i++) {
            String topic = ((com.fenvilio.xgm.models.data.LetterCommunityModel) list.getAdapter().getItem(i))
                    .getTopic().getTopic();
            if ("出二手单反相机".equals(topic)) {
                item = i;
            } else {
                invite = i;
            }
        }
        // A sale's letter opens the message screen, whose first row is the seeded question.
        list.performItemClick(null, item, item);
        final BazaarMsgsAct chat = Bazaar.next(letters);
        final ListView msgs = (ListView) chat.findViewById(R.id.bazaarmsg_listview);
        TestSupport.waitFor(() -> msgs.getAdapter() != null);
        assertEquals("还能便宜一点吗？",
                ((com.fenvilio.xgm.models.data.BazaarMsgModel) msgs.getAdapter().getItem(0)).getContent());

        // An invite's letter opens InviteDetailAct2 instead, holding its one seeded comment
        // thread.
        list.performItemClick(null, invite, invite);
        final InviteDetailAct2 thread = Bazaar.next(letters);
        Bazaar.shown(thread, R.id.bazaardetail_layout_all);
        final ListView comments = (ListView) thread.findViewById(R.id.bazaardetail_listview);
        TestSupport.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // user 3 asks after the letter came: "newer" brings that thread in
        StubServer.store().add("bazaar_msgs", Row.of("bazaar_id", 4, "user_id", 3, "reply_user_id", 2,
                "content", "我能带朋友吗？", "message_type", "QUESTION", "reply_id", 0, "question_id", 0,
                "read", false, "create_time", StubServer.store().now()));
        // The newer-comments control fetches the threads again, so the question added after
        // loading appears and the count becomes two.
        thread.findViewById(R.id.bazaardetail_tv_add_after_comment).performClick();
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);
    }

    @Test
    public void withoutTheNetworkTheRepliesSaySo() {
        MainAct main = Bazaar.main("13800000001");
        Bazaar.me(main).findViewById(R.id.user_home_layout_private).performClick();
        MyLettersAct0 letters = Bazaar.next(main);
        // The server stops after the letters screen opens but before the bazaar tab loads, so that
        // tab's first request fails.
        StubServer.stop();
        letters.findViewById(R.id.two_tab_tv_right).performClick();
        final android.app.Activity tab = letters.getLocalActivityManager().getActivity("bazaar");
        // The loading view is hidden on failure as well as on success, so its disappearance marks
        // that the request has ended.
        TestSupport.waitFor(() -> tab.findViewById(R.id.letters_layout_loading).getVisibility() == View.GONE);
        // The failure message is read from ShadowToast's latest toast.
        assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInviteWithoutPicturesIsShared() {
        // user 3 asks about user 1's invite that has no pictures
        Store st = StubServer.store();
        // A type 5 post with an empty price and an empty images list, the case the share action
        // has to handle.
        Row post = st.add("bazaars", Row.of("type_id", 5, "user_id", 1, "university_id", 1, "topic", "周日去踢球",
                "content", "缺两个人", "price", "", "publicity", "0", "phone", "13800000001",
                "images", new ArrayList<String>(), "browsers", 0, "is_done", false, "is_delete", false,
                "create_time", st.now(), "update_time", st.now()));
        // A question from user 3 on the new post, linked by its generated id, gives the poster a
        // third letter.
        st.add("bazaar_msgs", Row.of("bazaar_id", post.get("id"), "user_id", 3, "reply_user_id", 1,
                "content", "几点开始？", "message_type", "QUESTION", "reply_id", 0, "question_id", 0,
                "read", false, "create_time", st.now()));
        MainAct main = Bazaar.main("13800000001");
        Bazaar.me(main).findViewById(R.id.user_home_layout_private).performClick();
        MyLettersAct0 letters = Bazaar.next(main);
        letters.findViewById(R.id.two_tab_tv_right).performClick();
        android.app.Activity tab = letters.getLocalActivityManager().getActivity("bazaar");
        final ListView list = (ListView) tab.findViewById(R.id.letters_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The new post's letter is found by topic, since its position among the three is not
        // fixed.
        for (int i = 0; i < 3; i++) {
            if ("周日去踢球".equals(((com.fenvilio.xgm.models.data.LetterCommunityModel) list.getAdapter().getItem(i))
                    .getTopic().getTopic())) {
                list.performItemClick(null, i, i);
            }
        }
        InviteDetailAct2 invite = Bazaar.next(letters);
        Bazaar.shown(invite, R.id.bazaardetail_layout_all);
        // The share popup must open even though the post's images list is empty.
        invite.findViewById(R.id.bazaardetail_icon_share).performClick();
        PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
    }
}
