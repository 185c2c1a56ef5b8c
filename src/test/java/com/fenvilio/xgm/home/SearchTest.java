/*
 * Exercises the search screen opened from a fully loaded home feed. A keyword with matches lists
 * them, and a tap starts the detail with the activity's id. An empty keyword is refused with a
 * toast and no request is made. A later search without matches clears the earlier rows. search()
 * opens MainAct, taps 搜索, types the keyword and taps search, and leaves each caller to wait for
 * the outcome it expects.
 */
package com.fenvilio.xgm.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.fenvilio.xgm.R;
import com.fenvilio.xgm.TestSupport;
import com.fenvilio.xgm.views.home.SearchActivity;
import com.fenvilio.xgm.views.main.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Search (home.SearchActivity) from MainAct's 搜索. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Home.main waits until the feed has more than two rows, so every search starts from a MainAct
     * whose feed is loaded.
     */
    private static SearchActivity search(String keyword) {
        MainAct main = Home.main();
        main.findViewById(R.id.main_tv_search).performClick();
        SearchActivity search = TestSupport.open(TestSupport.nextStarted(main));
        ((EditText) search.findViewById(R.id.search_et_key)).setText(keyword);
        search.findViewById(R.id.search_bt_search).performClick();
        return search;
    }

    @Test
    public void matchesAreListedAndATapOpensTheDetail() {
        SearchActivity search = search("摄影");
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("摄影协会春季招新", "春季摄影大赛"), Home.texts(list, R.id.item_search_tv_title));
        Home.tapRow(list, 1);
        // Row index 1 is the second match, and the intent it starts must carry actId "1".
        assertEquals("1", TestSupport.nextStarted(search).getStringExtra("actId"));
    }

    @Test
    public void emptyKeywordIsRefusedWithoutARequest() {
        SearchActivity search = search("");
        assertEquals("你得告诉我，你想找点啥先？", ShadowToast.getTextOfLatestToast());
        // Advancing the clock by a second gives any request time to answer, so an adapter that is
        // still null shows that no result was ever set.
        TestSupport.runClock(1000);
        assertTrue(((ListView) search.findViewById(R.id.search_listview)).getAdapter() == null);
    }

    /** After a search with matches, one without says so and leaves no rows of the first. */
    @Test
    public void keywordWithoutMatchesSaysSoAndClearsTheRows() {
        SearchActivity search = search("摄影");
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        ((EditText) search.findViewById(R.id.search_et_key)).setText("游泳");
        search.findViewById(R.id.search_bt_search).performClick();
        TestSupport.waitFor(() -> "你说的这个暂时还不懂，换一个吧".equals(ShadowToast.getTextOfLatestToast()));
        // ListView.getCount includes header and footer rows, so 0 means the list holds no rows of
        // any kind.
        assertEquals(0, list.getCount());
    }
}
