/*
 * Checks that Global.getAds fetches ad settings, placements and an app list from a local
 * AdSettingsServer and stores them through Global.controller. It also checks that a second fetch
 * is skipped until the stored update time is older than auto_time minutes. Each test starts its
 * own server, points Global.dmn at it and resets Global's static fields, because those statics
 * outlive a single test. The last test opens MainActivity on the stored apps and checks that
 * tapping one opens its store link.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import adserver.AdSettingsServer;
import host.Host;
import utils.AdsBean;
import utils.AppsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private static final String LINK_2 =
            "https://play.google.com/store/apps/details?id=com.example.ghostsnapstudio";

    private final Application app = RuntimeEnvironment.getApplication();
    private AdSettingsServer server;

    @Before
    public void setUp() throws Exception {
        server = AdSettingsServer.start(0);
        // Every getAds call in this class goes to this test's server, so getRequestCount counts
        // only this test's requests.
        Global.dmn = server.getBaseUrl();
        // Global's fields are static and shared by every test in the process; clearing them keeps
        // one test's stored settings out of the next.
        Global.valid_until = "";
        Global.auto_time = 0;
        Global.adsBean = new AdsBean();
        Global.appsbeanArrayList = new ArrayList<>();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a fetch for this app's package and blocks until the controller holds four apps, the
     * count in the server's reply for this package.
     */
    private void fetchStoresApps() {
        Global.getAds(app.getPackageName());
        assertTrue(Host.waitFor(() -> Global.controller.selectAppData().size() == 4));
    }

    /**
     * Polls the wall clock until millis have passed, so a request that was wrongly sent has time
     * to reach the server before its count is checked.
     */
    private static void idleFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        Host.waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void getAdsStoresSettingsAndRefetchesOnlyAfterAutoTime() throws Exception {
        fetchStoresApps();
        assertEquals(1, server.getRequestCount());
        AdsBean stored = Global.controller.selectAdsData();
        assertEquals(30, stored.getAuto_time());
        assertTrue(stored.getActive_admob());
        assertEquals("admob-banner-MainActivity",
                Global.controller.selectPlacementData("admob_banner_MainActivity").getPlacement_id());
        ArrayList<AppsBean> apps = Global.controller.selectAppData();
        assertEquals(4, apps.size());
        assertEquals(LINK_2, apps.get(1).getAppLink());

        // Called straight after the first fetch, well inside the auto_time of 30 read back above,
        // so the server's count must stay at 1.
        Global.getAds(app.getPackageName());
        idleFor(1000);
        assertEquals(1, server.getRequestCount());

        // Edits the reply the server will give next: auto_time 45, AdMob off and an empty
        // placement list.
        JSONObject reply = server.getData().getJSONObject(app.getPackageName());
        reply.getJSONObject("result").put("auto_time", 45).put("active_admob", false).put("placement_list", new JSONArray());
        // Removes index 3 before index 2 so the second remove still hits the intended entry; four
        // apps become two.
        reply.getJSONArray("app_list").remove(3);
        reply.getJSONArray("app_list").remove(2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An update time 31 minutes old is one minute past the stored auto_time of 30, so the next
        // getAds must fetch again.
        String old = format.format(new Date(System.currentTimeMillis() - 31 * 60 * 1000));
        Global.controller.insertAdsData(new JSONObject().put("auto_time", 30), old);
        Global.getAds(app.getPackageName());
        // The stored update time changes only once the refetched reply has been written, so this
        // wait ends after storing, not merely after sending.
        assertTrue(Host.waitFor(() -> !old.equals(Global.controller.selectAdsData().getMy_update_time())));
        assertEquals(2, server.getRequestCount());
        assertEquals(45, Global.adsBean.getAuto_time());
        assertFalse(Global.adsBean.getActive_admob());
        // The old placement is gone and only two apps remain, so the new reply replaces the stored
        // data rather than merging with it.
        assertNull(Global.controller.selectPlacementData("admob_banner_MainActivity"));
        apps = Global.controller.selectAppData();
        assertEquals(2, apps.size());
        assertEquals(LINK_2, apps.get(1).getAppLink());
    }

    @Test
    public void unknownPackageStoresNothing() {
        // The server does receive this request, but its reply holds nothing for this package, so
        // the update time stays "" and the app list stays empty.
        Global.getAds("com.example.unknown");
        assertTrue(Host.waitFor(() -> server.getRequestCount() == 1));
        idleFor(1000);
        assertEquals("", Global.controller.selectAdsData().getMy_update_time());
        assertTrue(Global.controller.selectAppData().isEmpty());
    }

    @Test
    public void mainShowsStoredAppsAndTapOpensLink() {
        fetchStoresApps();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridApps);
        // The grid fills only after MainActivity loads the stored apps, so the test waits for four
        // cells instead of checking at once.
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 4));
        TextView name = grid.getChildAt(1).findViewById(R.id.text);
        assertEquals("Ghost Snap Studio", name.getText().toString());

        // Taps position 1, the app whose link is LINK_2, and expects an ACTION_VIEW intent
        // carrying that link.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(LINK_2, open.getDataString());
    }
}
