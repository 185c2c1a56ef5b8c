/*
 * Tests OtherMsgAct, another user's page. The first test reaches it the way a user would:
 * community home for creatorid 1, then its member list, then the first row. It checks the profile
 * fields, the favourite count and the community summary, then follows both summary blocks to their
 * lists and from each list to a detail or a community home. The second test stops the stub server,
 * opens the page directly with a userId extra and checks how a failed load is shown. text() reads
 * a TextView's current text by id.
 */
package com.fenvilio.xgm.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.stubserver.StubServer;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.CommunityHomeAct;
import com.fenvilio.xgm.views.user.CommunityMembersAct;
import com.fenvilio.xgm.views.user.OtherCommunityActivity;
import com.fenvilio.xgm.views.user.OtherFavActivity;
import com.fenvilio.xgm.views.user.OtherMsgAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Another user's page (a member of a community), with their favourite activities and communities. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * The cast assumes the id names a TextView in OtherMsgAct's layout; any other view type throws
     * ClassCastException.
     */
    private static String text(OtherMsgAct on, int id) {
        return ((TextView) on.findViewById(id)).getText().toString();
    }

    @Test
    public void aMembersPageShowsTheirProfileFavouritesAndCommunities() {
        CommunitySteps.login("13800000003");
        CommunityHomeAct home = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), CommunityHomeAct.class)
                .putExtra("creatorid", "1"));
        CommunityMembersAct members = CommunitySteps.follow(home, R.id.commhome_layout_members);
        OtherMsgAct other = CommunitySteps.tapRow(members, R.id.members_listview, 0);
        // Waiting for the nickname marks the profile load as done, so the three plain reads that
        // follow do not wait.
        CommunitySteps.waitForText(other, R.id.others_tv_nickname, "小明");
        assertEquals("北京大学", text(other, R.id.otherinfo_tv_university));
        assertEquals("计算机科学与技术", text(other, R.id.otherinfo_tv_specialty));
        assertEquals("2013-9-1", text(other, R.id.otherinfo_tv_admtime));
        // The count and the community name are waited for on their own, so they may fill in later
        // than the profile fields.
        CommunitySteps.waitForText(other, R.id.otherinfo_tv_collectnum, "2");
        CommunitySteps.waitForText(other, R.id.otherinfo_tv_community, "北大摄影协会");
        // The title is captured rather than hard-coded, so the checks below only require the
        // summary, the list's row 0 and the opened detail to agree.
        String firstFavourite = text(other, R.id.otherinfo_tv_act_title);

        OtherFavActivity favs = CommunitySteps.follow(other, R.id.otherinfo_layout_act);
        CommunitySteps.waitForText(favs, R.id.otherfav_tv_collects, "收藏(2)");
        assertEquals(firstFavourite, CommunitySteps.rowText(favs, R.id.otherfav_list, 0, R.id.item_uhome_tv_actname));
        DetailActivity detail = CommunitySteps.tapRow(favs, R.id.otherfav_list, 0);
        CommunitySteps.waitForText(detail, R.id.detail_tv_title, firstFavourite);

        OtherCommunityActivity comms = CommunitySteps.follow(other, R.id.otherinfo_layout_community);
        // Row 1 is checked and tapped, so the row index must carry through to the home that opens.
        assertEquals("北大街舞社", CommunitySteps.rowText(comms, R.id.others_community_listview, 1, R.id.item_letter_tv_community));
        CommunityHomeAct theirs = CommunitySteps.tapRow(comms, R.id.others_community_listview, 1);
        CommunitySteps.waitForText(theirs, R.id.commhome_tv_comname, "北大街舞社");
    }

    @Test
    public void withoutTheNetworkTheirPageSaysSo() {
        CommunitySteps.login("13800000003");
        // Stopping the server before the page opens makes its requests fail.
        StubServer.stop();
        final OtherMsgAct other = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), OtherMsgAct.class)
                .putExtra("userId", "1"));
        // A hidden progress layout marks the end of the load attempt. After it, the content layout
        // must still be visible and the network toast shown.
        TestSupport.waitFor(() -> other.findViewById(R.id.othermsg_layout_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, other.findViewById(R.id.othermsg_layout_all).getVisibility());
        assertEquals("请检查您的网络连接", ShadowToast.getTextOfLatestToast());
    }
}
