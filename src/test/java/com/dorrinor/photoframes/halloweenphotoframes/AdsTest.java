/*
 * Robolectric tests of how the app picks an ad network from stored ad settings, and how banners
 * and interstitials stand in front of the screens that follow them. Most tests write settings
 * straight into Global.controller with store, taking the bundled ads.json result as a base and
 * editing it; one test fetches them through a local AdSettingsServer with Global.getAds instead.
 * Read back through MyCustomAds, the banner counter is 2 for Facebook, 1 for AdMob, 3 for StartApp
 * and 0 when no network is enabled. Host.waitFor is used wherever a result arrives asynchronously.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import adserver.AdSettingsServer;
import host.Host;
import utils.AdsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    private AdSettingsServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Consent tests can leave this flag set, and a non-personalised flag changes the AdMob
        // requests, so each test starts from personalised.
        Global.ConsentStatusIsNonPersonalized = false;
        Global.appsbeanArrayList = new ArrayList<>();
    }

    @After
    public void tearDown() {
        // Only some tests start a server, so the field may still be null here.
        if (server != null) server.stop();
    }

    @Test
    public void mainScreenShowsBannerOfNetworkPickedFromServerSettings() throws Exception {
        server = AdSettingsServer.start(0);
        Global.dmn = server.getBaseUrl();
        // Global.getAds fetches from Global.dmn, so dmn must point at the local server before this
        // call.
        Global.getAds(app.getPackageName());
        // A non-empty update time means the fetched response has been stored, so the screen built
        // next can read the settings.
        assertTrue(Host.waitFor(() -> !Global.controller.selectAdsData().getMy_update_time().isEmpty()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The banner's label is built from the network, the banner size and the placement id, so
        // one string checks all three.
        assertEquals("Facebook BANNER_HEIGHT_50 fb-banner-MainActivity", awaitBannerLabel(main));
    }

    @Test
    public void failedStartAppBannerMovesOnToAdMob() throws Exception {
        JSONObject result = serverResult();
        // An empty StartApp app id leaves StartApp enabled in the settings but unable to show a
        // banner.
        result.put("startapp_app", "");
        store(result);

        assertEquals("Facebook BANNER_HEIGHT_50 fb-banner-MainActivity",
                awaitBannerLabel(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // After the Facebook banner is shown, the counter has moved to 3, so the next screen tries
        // StartApp first.
        assertEquals(3, Global.getCustomAds().bnr_cnt);

        // The second screen ends up showing AdMob, because the StartApp attempt fails without an
        // app id.
        assertEquals("AdMob SMART_BANNER admob-banner-MainActivity",
                awaitBannerLabel(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void networkOrderIsFacebookThenAdMobThenStartAppAndStaysOnceChosen() throws Exception {
        // With every network enabled Facebook wins (2); without Facebook, AdMob wins (1); StartApp
        // is picked only when it is the sole network (3).
        assertEquals(2, picked("facebook", "admob", "startapp").bnr_cnt);
        assertEquals(1, picked("admob", "startapp").bnr_cnt);
        assertEquals(3, picked("startapp").bnr_cnt);
        assertEquals(0, picked().bnr_cnt);

        MyCustomAds ads = picked("admob", "startapp");
        // Initialising again, now with Facebook available, keeps the AdMob choice (1) for both
        // banner and interstitial.
        ads.initializeData(bean("facebook", "admob", "startapp"));
        assertEquals(1, ads.bnr_cnt);
        assertEquals(1, ads.intr_cnt);
    }

    @Test
    public void saveShowsInterstitialThenOpensShareScreen() throws Exception {
        store(serverResult());
        Robolectric.buildActivity(MainActivity.class).setup();
        FramesActivity frames = openEditor();
        // The editor preloads the Facebook interstitial; save is only clicked once it has loaded.
        assertTrue(Host.waitFor(() -> fbInterstitialLoaded(frames)));

        frames.findViewById(R.id.save).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        // While the ad is pending, a progress dialog shows and the share screen has not been
        // started yet.
        assertNull(shadowOf(frames).peekNextStartedActivity());

        assertTrue(Host.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null));
        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("ImagePath").endsWith("_Image.jpg"));
        assertTrue(frames.isFinishing());
        assertFalse(wait.isShowing());
        // The interstitial has been used up, so the loaded flag is false again, and the counter
        // has moved on to 3.
        assertFalse(fbInterstitialLoaded(frames));
        assertEquals(3, Global.getCustomAds().intr_cnt);
    }

    @Test
    public void saveWithChosenNetworksAdNotLoadedStillOpensShareScreen() throws Exception {
        // An empty placement list leaves the chosen network without placement ids, so no ad ever
        // loads.
        store(serverResult().put("placement_list", new JSONArray()));
        Robolectric.buildActivity(MainActivity.class).setup();
        FramesActivity frames = openEditor();

        frames.findViewById(R.id.save).performClick();

        assertTrue(Host.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null));
        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertFalse(fbInterstitialLoaded(frames));
        assertTrue(frames.isFinishing());
    }

    @Test
    public void saveWithNoInterstitialNetworkOpensShareScreenAtOnce() throws Exception {
        JSONObject result = serverResult();
        result.put("is_admob_inter", false).put("is_fb_inter", false).put("is_startapp_inter", false);
        store(result);
        Robolectric.buildActivity(MainActivity.class).setup();
        FramesActivity frames = openEditor();

        frames.findViewById(R.id.save).performClick();

        // No wait is needed: with every interstitial switched off, the share screen starts inside
        // the click itself.
        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(frames.isFinishing());
    }

    @Test
    public void albumDeleteClosesWithoutAdSettingsOrAReadyAd() throws Exception {
        // First case: no ad settings at all.
        Global.adsBean = null;
        assertTrue(deleteInAlbum().isFinishing());

        // Second case: settings are stored but no placements, so no ad can become ready.
        store(serverResult().put("placement_list", new JSONArray()));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(deleteInAlbum().isFinishing());
    }

    @Test
    public void navigationBehindAnAdGoesOnWithoutSettingsOrAReadyAd() throws Exception {
        store(serverResult().put("placement_list", new JSONArray()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewFilesActivity album = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        Intent next = new Intent(app, ExitAppActivity.class);
        // The counter is set before each call and earlier starts are cleared, so the peek sees
        // only the activity this call starts.
        Global.getCustomAds().intr_cnt = 2;
        shadowOf(main).clearNextStartedActivities();
        main.showInterstitialAd(next, 0, false);
        assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Global.getCustomAds().intr_cnt = 2;
        shadowOf(album).clearNextStartedActivities();
        album.showInterstitialAd(next, 0, false);
        assertTrue(Host.waitFor(() -> shadowOf(album).peekNextStartedActivity() != null));

        Global.adsBean = null;
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Passing true here is asserted to finish the share screen as well as start the next one,
        // with no ad settings present.
        share.showInterstitialAd(next, 0, true);
        assertTrue(share.isFinishing());
        assertEquals(next, shadowOf(share).getNextStartedActivity());
    }

    /** Opens the album's pager on one picture and deletes it; returns the pager screen. */
    private DoneActivity deleteInAlbum() throws Exception {
        ViewFilesActivity.itemList.clear();
        ViewFilesActivity.itemList.add(MainActivityTest.jpeg(new File(app.getCacheDir(), "album.jpg")).getPath());
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, new Intent(app, DoneActivity.class).putExtra("pos", 0)).setup().get();
        done.findViewById(R.id.imgDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The result of the wait is not asserted here; callers assert isFinishing on the returned
        // screen.
        Host.waitFor(done::isFinishing);
        return done;
    }

    private String awaitBannerLabel(MainActivity main) {
        LinearLayout ads = main.findViewById(R.id.llAds);
        // The label appears only after the chosen network has built its banner container inside
        // llAds, so this waits for a grandchild view.
        assertTrue(Host.waitFor(() -> ads.getChildCount() > 0 && ((ViewGroup) ads.getChildAt(0)).getChildCount() > 0));
        View label = ((ViewGroup) ads.getChildAt(0)).getChildAt(0);
        return ((TextView) label).getText().toString();
    }

    private static boolean fbInterstitialLoaded(FramesActivity frames) {
        try {
            // fbInterAd is private, so it is read by reflection; a renamed field fails the test
            // with an AssertionError.
            Field field = FramesActivity.class.getDeclaredField("fbInterAd");
            field.setAccessible(true);
            com.facebook.ads.InterstitialAd ad = (com.facebook.ads.InterstitialAd) field.get(frames);
            return ad != null && ad.isAdLoaded();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private FramesActivity openEditor() throws Exception {
        // Writes a 64x48 solid-colour JPEG into the cache directory for the editor to open as its
        // picture.
        File pic = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff8844aa);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The editor is given the picture path and frame index 1 through these extras.
        Intent intent = new Intent(app, FramesActivity.class).putExtra("pic", pic.getPath()).putExtra("index", 1);
        return Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
    }

    private MyCustomAds picked(String... networks) throws Exception {
        MyCustomAds ads = new MyCustomAds(app);
        ads.initializeData(bean(networks));
        return ads;
    }

    private AdsBean bean(String... networks) throws Exception {
        // Starts with a StartApp app id so that StartApp can load whenever it is enabled.
        JSONObject result = new JSONObject().put("startapp_app", "209000001");
        for (String network : networks) {
            // Facebook's flags use the short kind "fb": bean("facebook") sets active_facebook,
            // is_fb_banner and is_fb_inter, all true.
            String kind = network.equals("facebook") ? "fb" : network;
            result.put("active_" + network, true).put("is_" + kind + "_banner", true).put("is_" + kind + "_inter", true);
        }
        store(result);
        // Returns the settings as read back from storage, so the test exercises the same parsing
        // path the app uses.
        return Global.controller.selectAdsData();
    }

    private static JSONObject serverResult() throws Exception {
        try (InputStream in = AdSettingsServer.class.getResourceAsStream("/adserver/ads.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // ads.json is keyed by package name, and each entry's result object has the shape that
            // store expects.
            return data.getJSONObject(RuntimeEnvironment.getApplication().getPackageName()).getJSONObject("result");
        }
    }

    private static void store(JSONObject result) throws Exception {
        // The update time is stamped with the current time in the format the controller stores.
        Global.controller.insertAdsData(result, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JSONArray placements = result.optJSONArray("placement_list");
        // The null check sits in the loop condition, so a result without placement_list stores no
        // placements.
        for (int i = 0; placements != null && i < placements.length(); i++) {
            Global.controller.insertPlacementData(placements.getJSONObject(i));
        }
    }
}
