/*
 * Checks that a favourited bazaar post under the favourites screen opens its invite detail. The
 * screen hosts its tabs as child activities, so the bazaar tab is fetched by the id "bazaar" from
 * the local activity manager once the right-hand tab header has been clicked.
 */
package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.user.MyFavoritesAct;
import com.fenvilio.xgm.views.v2.InviteDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void myFavouritePostsOpenTheirDetail() {
        MainAct main = Bazaar.main("13800000001");
        Bazaar.me(main).findViewById(R.id.user_home_layout_collect).performClick();
        MyFavoritesAct favourites = Bazaar.next(main);
        favourites.findViewById(R.id.two_tab_tv_right).performClick();
        android.app.Activity tab = favourites.getLocalActivityManager().getActivity("bazaar");
        final ListView list = (ListView) tab.findViewById(R.id.act_listview);
        // The adapter is only set once the tab's request has answered, so it is polled before
        // counting; this account has a single seeded favourite.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        Bazaar.row(list, "周末一起去爬香山").findViewById(R.id.item_find_layout_all).performClick();
        InviteDetailAct invite = Bazaar.next(favourites);
        Bazaar.shown(invite, R.id.bazaardetail_layout_all);
        assertEquals("周末一起去爬香山", Bazaar.text(invite, R.id.bazaardetail_tv_topic));
    }
}
