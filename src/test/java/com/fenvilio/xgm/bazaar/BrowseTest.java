package com.fenvilio.xgm.bazaar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.v2.BazaarAct;
import com.fenvilio.xgm.views.v2.BazaarDetailAct;
import com.fenvilio.xgm.views.v2.InviteDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void browseOpensItemsAndInvites() {
        MainAct main = Bazaar.main("13800000001");
        BazaarAct bazaar = Bazaar.tab(main);
        ListView list = (ListView) bazaar.findViewById(R.id.find_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("¥1500", Bazaar.text(Bazaar.row(list, "出二手单反相机"), R.id.item_find_tv_price));

        Bazaar.row(list, "出二手单反相机").findViewById(R.id.item_find_layout_all).performClick();
        Intent item = TestSupport.nextStarted(main);
        assertEquals(BazaarDetailAct.class.getName(), item.getComponent().getClassName());
        Bazaar.row(list, "周末一起去爬香山").findViewById(R.id.item_find_layout_all).performClick();
        Intent invite = TestSupport.nextStarted(main);
        assertEquals(InviteDetailAct.class.getName(), invite.getComponent().getClassName());
    }

    @Test
    public void aUserWithoutSchoolIsAskedToCompleteTheProfile() {
        MainAct main = Bazaar.main("13800000006");
        main.findViewById(R.id.main_tab_bazaar).performClick();
        TestSupport.waitFor(() -> "完善个人信息才可以看哦".equals(Bazaar.toast()));
    }
}
