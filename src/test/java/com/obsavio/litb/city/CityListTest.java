/*
 * Checks the city list: cities shown from the local database at once and from the server
 * afterwards, the guide entrance and banner, the link to the user centre, opening a city, and the
 * error view when the server can't be reached. opened reads the next started intent, checks its
 * target class and returns one extra. Holding the server's store lock keeps its replies back.
 * Pointing kangaroo.test.host at a port where nothing listens makes the requests fail.
 */
package com.obsavio.litb.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obsavio.litb.AppTest;
import com.obsavio.litb.R;
import com.obsavio.litb.model.City;
import com.obsavio.litb.request.Host;
import com.obsavio.litb.ui.activity.CityActivity;
import com.obsavio.litb.ui.activity.CityListActivity;
import com.obsavio.litb.ui.activity.LitbWebViewActivity;
import com.obsavio.litb.ui.activity.MyKangarooActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class CityListTest extends AppTest {

    private static String opened(CityListActivity list, Class<?> screen, String extra) {
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next.getStringExtra(extra);
    }

    @Test
    public void cityListShowsStoredThenFetchedCitiesGuideAndBanner() {
        CityListActivity list = start(CityListActivity.class, new Intent());
        // The cities, the guide image and the banner image arrive separately, so the wait covers
        // all three.
        waitFor(() -> list.mList.size() == 3 && list.mGuideBackground.getDrawable() != null
                && list.mBanner.getDrawable() != null);
        assertTrue(visibleText(list.mCityListView).startsWith("袋鼠购物指南\n东京\nTokyo\n首尔\nSeoul\n曼谷\nBangkok\n"));
        list.mGuideEntrance.performClick();
        assertEquals(Host.getKangarooWebHost() + "guides/", opened(list, LitbWebViewActivity.class, "url"));
        assertEquals(View.VISIBLE, list.mBannerLayout.getVisibility());
        list.mBanner.performClick();
        assertEquals(Host.getKangarooWebHost() + "guides/11/", opened(list, LitbWebViewActivity.class, "url"));
        list.mCloseBanner.performClick();
        assertEquals(View.GONE, list.mBannerLayout.getVisibility());
        click(list, R.id.title_right);
        assertEquals("fromcitylist", opened(list, MyKangarooActivity.class, "fromtype"));
        // Position 0 is the guide row, so 1 is Tokyo and 2 is Seoul, which the check confirms by
        // name.
        list.mCityListView.performItemClick(null, 2, 0);
        Intent city = shadowOf(list).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("首尔", ((City) city.getSerializableExtra("cityID")).name);

        synchronized (server.store()) {
            // the server holds its reply: what shows comes from the local database
            CityListActivity again = start(CityListActivity.class, new Intent());
            assertTrue(visibleText(again.mCityListView).contains("东京\nTokyo\n首尔\nSeoul\n曼谷\nBangkok\n"));
        }
    }

    @Test
    public void noNetworkAndNothingStoredShowsErrorViewThatRetries() throws Exception {
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("kangaroo.test.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
        CityListActivity list = start(CityListActivity.class, new Intent());
        waitFor(() -> list.mErrorView.getVisibility() == View.VISIBLE);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.mCityListView.getVisibility());
        // The host is set back before the retry, so the button's reload finds the three cities and
        // hides the error view.
        System.setProperty("kangaroo.test.host", server.baseUrl());
        click(list, R.id.button);
        waitFor(() -> list.mList.size() == 3);
        assertEquals(View.GONE, list.mErrorView.getVisibility());
        assertNotNull(list.mCityListView.getAdapter().getItem(1));
        assertTrue(visibleText(list.mCityListView).contains("东京\nTokyo\n"));
    }
}
