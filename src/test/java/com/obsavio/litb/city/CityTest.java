/*
 * Exercises the city screen: its sections, links and paged mall list, the order of malls and
 * discounts, sorting by distance, and behaviour when the server is out of reach. Each test first
 * opens the city list and takes the intent it starts for a row, so the city arrives the way the
 * list would send it. Holding the server's store lock keeps replies back while a test edits the
 * city's JSON, and the next sync then shows the edits. Pointing kangaroo.test.host at a closed
 * port makes requests fail.
 */
package com.obsavio.litb.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.application.BoxApplication;
import com.obsavio.litb.model.Discount;
import com.obsavio.litb.model.ShoppingCenter;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.CityActivity;
import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.ui.widget.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class CityTest extends AppTest {

    /** The intent the city list starts for its row (1 Tokyo, 2 Seoul, 3 Bangkok). */
    private static Intent cityFromList(int row) {
        // The row numbers refer to those cities only once all three have loaded.
        CityListActivity list = start(CityListActivity.class, new Intent());
        waitFor(() -> list.mList.size() == 3);
        list.mCityListView.performItemClick(null, row, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    private static String opened(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Strips the web host so pages compare as short paths. It returns null when nothing was
        // started, as happens for tv_areas.
        return next == null ? null : next.getStringExtra("url").replace(Host.getKangarooWebHost(), "");
    }

    private static void scrollToEnd(CityActivity city) {
        LoadMoreListView list = city.mListView;
        // The list is put in a touch-scroll state before the last row is selected. The layout pass
        // then applies that selection at the fixed 480x800 size.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getCount() - 1);
        View root = city.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static List<Integer> ids(List<?> rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            // Rows are either Discount or ShoppingCenter objects; anything else fails the cast.
            ids.add(row instanceof Discount ? ((Discount) row).id : ((ShoppingCenter) row).id);
        }
        return ids;
    }

    private static String closedHost() throws Exception {
        // The free port is closed again on return, so nothing listens at the host this builds.
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    @Test
    public void cityDetailShowsSectionsOpensPagesAndLoadsNextMalls() throws Exception {
        CityActivity city = start(CityActivity.class, cityFromList(1));
        // Tokyo's first page holds 10 malls. Scrolling to the end adds malls 111 to 114, which
        // makes 14.
        waitFor(() -> city.mMallArrayList.size() == 10 && city.mGoodsList.size() == 3);
        assertTrue(visibleText(city.mHeader).contains("特色商品\n资生堂红腰子精华\n白色恋人\n象印保温杯\n优惠活动\n"));
        int[] links = {R.id.tv_citymall, R.id.tv_citybrand, R.id.tv_kindoffood, R.id.guide, R.id.gobuy,
                R.id.tv_productbrand, R.id.tv_malls, R.id.tom, R.id.searchLayout, R.id.tv_areas};
        // pages[i] belongs to links[i]. tv_areas starts nothing, so its entry is null.
        String[] pages = {"cities/1/malls/?back=1", "cities/1/brands/", "cities/1/categories/?back=1",
                "cities/1/guides/", "cities/1/malls/", "cities/1/brands/", "cities/1/malls/",
                "cities/1/map/?n=10&to=1&android=1.1.0", "cities/1/malls-brands/?q&android=1.1.0&back=1", null};
        for (int i = 0; i < links.length; i++) {
            click(city, links[i]);
            assertEquals(pages[i], opened(city));
        }
        // List position 1 opens mall 102.
        city.mListView.performItemClick(null, 1, 0);
        assertEquals("malls/102/?android=1.1.0", opened(city));
        city.mCategoryGridView.performItemClick(null, 1, 0);
        assertEquals("categories/1/12/?android=1.1.0", opened(city));
        city.mProductBrandGridView.performItemClick(null, 0, 0);
        assertEquals("brands/1/11/?android=1.1.0", opened(city));
        scrollToEnd(city);
        waitFor(() -> city.mMallArrayList.size() == 14);
        assertEquals(List.of(111, 112, 113, 114), ids(city.mMallArrayList.subList(10, 14)));
    }

    @Test
    public void storedSectionsShowFirstThenSyncUpsertsPrunesAndOrdersByHot() throws Exception {
        // The first open of Seoul syncs and stores it. The second open happens with replies held,
        // so it can show only the stored sections.
        Intent seoul = cityFromList(2);
        CityActivity first = start(CityActivity.class, seoul);
        waitFor(() -> first.mMallArrayList.size() == 4);
        CityActivity city;
        synchronized (server.store()) {
            city = start(CityActivity.class, seoul);
            CityActivity stored = city;
            waitFor(() -> stored.mMallArrayList.size() == 4 && stored.mDiscountList.size() == 1);
            assertTrue(visibleText(city.mHeader).contains("正官庄红参\n优惠活动\n乐天免税店满减\n"));
            assertTrue(visibleText(city.mHeader).contains("明洞\n东大门\n"));
            // City index 1 is Seoul. The edits drop its first area, set the first item's status to
            // 0, rename the second specialty, and give the stored discount a hot value of 5.
            JSONObject d = server.store().cities.getJSONObject(1);
            d.getJSONArray("areas").remove(0);
            d.getJSONArray("items").getJSONObject(0).put("status", 0);
            d.getJSONArray("specialties").getJSONObject(1).put("name", "正官庄红参礼盒");
            JSONArray discounts = d.getJSONArray("discounts");
            discounts.getJSONObject(0).put("hot", 5);
            // The new discounts take ids 30 to 35 in order, paired with these hot values: 30 gets
            // 2 and 35 gets 8.
            int[] hot = {2, 3, 4, 6, 7, 8};
            for (int i = 0; i < hot.length; i++) {
                discounts.put(new JSONObject().put("id", 30 + i).put("name", "新优惠" + i).put("hot", hot[i]));
            }
        }
        CityActivity synced = city;
        // The wait passes once the held reply has synced: the item set to status 0 is gone,
        // leaving 3 malls, and 7 discounts are listed.
        waitFor(() -> synced.mMallArrayList.size() == 3 && synced.mDiscountList.size() == 7);
        assertEquals(List.of(204, 202, 203), ids(synced.mMallArrayList));
        // The discounts ascend by hot: 30 (2), 31 (3), 32 (4), then the edited 21 (5), then 33 (6)
        // and 34 (7).
        assertEquals(List.of(30, 31, 32, 21, 33, 34, 0), ids(synced.mDiscountList));
        String text = visibleText(city.mHeader);
        // The renamed specialty shows, and with the first area removed, 东大门 is the only area
        // listed.
        assertTrue(text.contains("正官庄红参礼盒\n") && text.contains("热门商圈\n东大门\n热门类别"));
        click(city, R.id.tv_discount);
        assertEquals("discount/2/list/", opened(city));
    }

    @Test
    public void mallsAreSortedByDistanceWithin20Km() {
        Intent tokyo = cityFromList(1);
        BoxApplication app = BoxApplication.getInstance();
        // From this point, mall 107 comes first and each mall is no farther away than the one
        // after it.
        app.latitude = 35.6257;
        app.longitude = 139.7808;
        CityActivity near = start(CityActivity.class, tokyo);
        waitFor(() -> near.mMallArrayList.size() == 10 && near.mMallArrayList.get(0).id == 107);
        for (int i = 1; i < 10; i++) {
            assertTrue(near.mMallArrayList.get(i - 1).distance <= near.mMallArrayList.get(i).distance);
        }
        near.mListView.performItemClick(null, 1, 0);
        // The mall link carries the latitude and longitude that were used for sorting.
        assertEquals("malls/107/?latitude=35.6257&longitude=139.7808&android=1.1.0", opened(near));
        // From this second point the list is expected to begin with 102 and then 101.
        app.latitude = 35.4437;
        app.longitude = 139.638;
        CityActivity far = start(CityActivity.class, tokyo);
        waitFor(() -> far.mMallArrayList.size() == 10);
        assertEquals(List.of(102, 101), ids(far.mMallArrayList.subList(0, 2)));
    }

    @Test
    public void cityWithoutAreasEndsItsProgressAfterSync() throws Exception {
        Intent bangkok = cityFromList(3);
        // Bangkok's areas are kept aside and put back in the finally block, so the edit does not
        // outlast this test.
        JSONObject d = server.store().cities.getJSONObject(2);
        JSONArray areas = d.getJSONArray("areas");
        synchronized (server.store()) {
            d.put("areas", new JSONArray());
        }
        try {
            CityActivity city = start(CityActivity.class, bangkok);
            waitFor(() -> city.mGoodsList.size() == 1 && city.mDiscountList.size() == 1);
            // the pass after the sync, which finds no areas either, ends a moment later
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // The progress dialog must be closed even though neither pass found any areas.
            assertFalse(city.mProgress.isShowing());
        } finally {
            synchronized (server.store()) {
                d.put("areas", areas);
            }
        }
    }

    @Test
    public void failuresShowErrorViewOnlyWithNothingStoredAndRetry() throws Exception {
        Intent bangkok = cityFromList(3);
        // At this first open nothing is stored for Bangkok, so the failure shows the error view
        // and hides the list.
        System.setProperty("kangaroo.test.host", closedHost());
        CityActivity city = start(CityActivity.class, bangkok);
        waitFor(() -> city.mErrorView.getVisibility() == View.VISIBLE);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, city.mListView.getVisibility());
        System.setProperty("kangaroo.test.host", server.baseUrl());
        // On this screen the tip text is the retry control.
        click(city, R.id.network_tip_tv);
        waitFor(() -> city.mMallArrayList.size() == 3 && city.mListView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, city.mErrorView.getVisibility());

        ShadowToast.reset();
        // Bangkok is now stored, so the failed request shows one toast while the stored malls stay
        // visible and the error view stays hidden.
        System.setProperty("kangaroo.test.host", closedHost());
        CityActivity stored = start(CityActivity.class, bangkok);
        waitFor(() -> ShadowToast.shownToastCount() == 1 && stored.mMallArrayList.size() == 3);
        assertEquals(View.VISIBLE, stored.mListView.getVisibility());
        assertEquals(View.GONE, stored.mErrorView.getVisibility());

        System.setProperty("kangaroo.test.host", server.baseUrl());
        CityActivity tokyo = start(CityActivity.class, cityFromList(1));
        waitFor(() -> tokyo.mMallArrayList.size() == 10);
        // Only the request for the next page goes to the closed host. The host is restored
        // straight after the scroll.
        System.setProperty("kangaroo.test.host", closedHost());
        scrollToEnd(tokyo);
        System.setProperty("kangaroo.test.host", server.baseUrl());
        waitFor(() -> {
            // Each check scrolls to the end again, so another page request follows the failed one
            // until the list reaches 14 malls.
            scrollToEnd(tokyo);
            return tokyo.mMallArrayList.size() == 14;
        });
    }
}
