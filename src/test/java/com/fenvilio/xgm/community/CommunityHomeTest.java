/*
 * Checks, under Robolectric against the stub server, the community home reached from an activity
 * detail's host row, and each row of that home. The logged-in test checks the home's name,
 * abstract, join status and three hosted activities. It then follows the info, created-activities,
 * members and letter rows one after another, each follow opening the screen its own click started.
 * The logged-out test checks that the letter row sends a guest to LoginActivity.
 */
package com.fenvilio.xgm.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.DetailActivity;
import com.fenvilio.xgm.views.user.ChatCommunityAct;
import com.fenvilio.xgm.views.user.CommunityHomeAct;
import com.fenvilio.xgm.views.user.CommunityInfoActivity;
import com.fenvilio.xgm.views.user.CommunityMembersAct;
import com.fenvilio.xgm.views.user.CreateActivityAct;
import com.fenvilio.xgm.views.user.LoginActivity;
import com.fenvilio.xgm.views.user.OtherMsgAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A community's home, opened from an activity's host row, and the rows it leads to. */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The home as the detail's host row opens it. */
    private static CommunityHomeAct openFromDetail(String actId) {
        // The detail is opened with actId and className extras, and the test waits for the host's
        // name before following the row, so the click happens on a detail that has its server
        // data.
        DetailActivity detail = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("actId", actId).putExtra("className", "HomePageAct"));
        CommunitySteps.waitForText(detail, R.id.detail_tv_corporation, "北大摄影协会");
        return CommunitySteps.follow(detail, R.id.detail_layout_community);
    }

    @Test
    public void homeShowsTheCommunityItsActivitiesAndLeadsToItsRows() {
        CommunitySteps.login("13800000001");
        CommunityHomeAct home = openFromDetail("1");
        // The home receives the community id as creatorid; activity 1's host is community 1.
        assertEquals("1", home.getIntent().getStringExtra("creatorid"));
        CommunitySteps.waitForText(home, R.id.commhome_tv_comname, "北大摄影协会");
        assertEquals("用镜头记录燕园的四季。每周外拍，每月作品展。", ((TextView) home.findViewById(R.id.commhome_tv_abstract)).getText().toString());
        CommunitySteps.waitForText(home, R.id.text_joincom, "审核通过");
        // the activities list the home now loads (community 1 hosts activities 1, 2 and 5)
        CommunitySteps.waitForText(home, R.id.chome_tv_actnum, "发起过的活动(3)");
        // Three list rows, matching the count in the header.
        assertEquals(3, ((ListView) home.findViewById(R.id.commhome_listview)).getAdapter().getCount());
        String first = CommunitySteps.rowText(home, R.id.commhome_listview, 0, R.id.item_hpage_tv_title);
        // Tapping the first row must open a detail whose title is the title that row showed.
        DetailActivity fromList = CommunitySteps.tapRow(home, R.id.commhome_listview, 0);
        CommunitySteps.waitForText(fromList, R.id.detail_tv_title, first);

        // Each follow waits for the next screen the home started and opens it, so the earlier
        // tap's screen has already been taken and this click's screen is the one returned.
        CommunityInfoActivity info = CommunitySteps.follow(home, R.id.commhome_layout_info);
        CommunitySteps.waitForText(info, R.id.cominfo_tv_name, "北大摄影协会");
        assertEquals("用镜头记录燕园的四季。每周外拍，每月作品展。", ((TextView) info.findViewById(R.id.cominfo_tv_content)).getText().toString());

        CreateActivityAct acts = CommunitySteps.follow(home, R.id.commhome_layout_created);
        CommunitySteps.waitForText(acts, R.id.create_tv_count, "社团活动(3)");
        // The second row's title is read before the tap, so the opened detail can be matched
        // against it.
        String title = CommunitySteps.rowText(acts, R.id.create_listview, 1, R.id.item_uhome_tv_actname);
        DetailActivity detail = CommunitySteps.tapRow(acts, R.id.create_listview, 1);
        CommunitySteps.waitForText(detail, R.id.detail_tv_title, title);

        CommunityMembersAct members = CommunitySteps.follow(home, R.id.commhome_layout_members);
        assertEquals("小明", CommunitySteps.rowText(members, R.id.members_listview, 0, R.id.item_letter_tv_community));
        OtherMsgAct member = CommunitySteps.tapRow(members, R.id.members_listview, 0);
        // The member row passes the user id as userId; the first member is user 1.
        assertEquals("1", member.getIntent().getStringExtra("userId"));

        ChatCommunityAct letter = CommunitySteps.follow(home, R.id.commhome_layout_letter);
        assertEquals("1", letter.getIntent().getStringExtra("commId"));
        assertEquals("私信  北大摄影协会", ((TextView) letter.findViewById(R.id.topbar_back_txt)).getText().toString());
    }

    @Test
    public void letterRowAsksAGuestToLogIn() {
        // No login in this test; activity 2 is hosted by the same community, as the name check
        // shows.
        CommunityHomeAct home = openFromDetail("2");
        CommunitySteps.waitForText(home, R.id.commhome_tv_comname, "北大摄影协会");
        home.findViewById(R.id.commhome_layout_letter).performClick();
        Intent next = TestSupport.nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is told where it was opened from through the from extra.
        assertEquals("DetailActivity", next.getStringExtra("from"));
    }
}
