/*
 * Logs in, follows the user centre's community entry into MyCommunitiesAct and reads the community
 * name in list rows 0 and 1, which come from the freshly reset stub server. Tapping row 1 must
 * open a CommunityHomeAct whose name view shows the same community, which ties each row index to
 * the home it opens.
 */
package com.fenvilio.xgm.community;

import static org.junit.Assert.assertEquals;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.user.CommunityHomeAct;
import com.fenvilio.xgm.views.user.MyCommunitiesAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My communities, from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class MyCommunitiesTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void myCommunitiesListsTheOnesThatTookMeAndOpensTheirHome() {
        CommunitySteps.login("13800000001");
        MyCommunitiesAct mine = CommunitySteps.follow(CommunitySteps.userCentre(), R.id.user_home_layout_community);
        assertEquals("北大摄影协会", CommunitySteps.rowText(mine, R.id.mycomm_listview, 0, R.id.item_letter_tv_community));
        assertEquals("北大街舞社", CommunitySteps.rowText(mine, R.id.mycomm_listview, 1, R.id.item_letter_tv_community));
        // Row 1 is tapped rather than row 0, so a tap that always opened the first community would
        // fail.
        CommunityHomeAct home = CommunitySteps.tapRow(mine, R.id.mycomm_listview, 1);
        CommunitySteps.waitForText(home, R.id.commhome_tv_comname, "北大街舞社");
    }
}
