package com.fenvilio.xgm.home;

import static org.junit.Assert.assertEquals;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.main.MainAct;
import com.fenvilio.xgm.views.v2.HomePageAct2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    static void dump(android.view.View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " " + id + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + t);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void feedListsTheSchoolsActivities() throws Exception {
        MainAct main = Home.main();
        HomePageAct2 feed = Home.feed(main);
        System.out.println("TITLES " + Home.texts(Home.feedList(feed), R.id.item_hpage_tv_title));
        System.out.println("TIMES " + Home.texts(Home.feedList(feed), R.id.item_hpage_tv_time));
        TestSupport.screenshot(main, "feed");
        dump(main.getWindow().getDecorView(), "");
    }
}
