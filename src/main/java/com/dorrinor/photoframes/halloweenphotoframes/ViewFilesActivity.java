/*
 * Shows the image files found in MainActivity.APP_FILE_PATH as a grid, opens the tapped one in
 * DoneActivity, and reloads the grid when that screen returns RESULT_OK. A background task lists
 * the directory and hands the paths to the ImageAdapter one by one on the UI thread. The rest of
 * the class rotates banner, medium-rectangle and interstitial ads across AdMob, Facebook and
 * StartApp. It uses cursors (bnr_cnt, mrct_cnt, intr_cnt) kept in Global.getCustomAds() and enable
 * flags read from Global.adsBean. Failure callbacks call back into the show or load methods, so
 * one request can walk through several networks. Interstitials hold a pending navigation that
 * interstialBeforePageLoad runs once the ad closes, fails or is skipped.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import utils.ConnectionDetector;
import utils.PlacementBean;

public class ViewFilesActivity extends Activity {
    AsyncTaskLoadFiles myAsyncTaskLoadFiles;
    ImageAdapter myImageAdapter;
    ConnectionDetector connectionDetector = null;
    /**
     * Static, so every instance shares it and it outlives this activity; in this class only the
     * click handler reads it, by grid position, so its order must match the adapter's items.
     */
    public static ArrayList<String> itemList = new ArrayList<>();
    /**
     * Set to the simple class name in onCreate and appended to resource strings to build the
     * placement keys looked up for each network, so the keys are specific to this activity.
     */
    String activityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only printed, and the steps after the failing one are
        // skipped; a failure before the task starts leaves an empty grid.
        try {

            setContentView(R.layout.activity_viewfiles);
            activityName = ViewFilesActivity.class.getSimpleName();

            connectionDetector = new ConnectionDetector(this);
            LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
            // The banner is requested only when online and once the ad configuration exists,
            // because showBannerAd dereferences Global.adsBean without a null check.
            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {
                showBannerAd(llAds);
            }

            GridView gv = (GridView) findViewById(R.id.gridview);
            myImageAdapter = new ImageAdapter(this);
            gv.setAdapter(myImageAdapter);

            // The adapter is created and attached before the load starts, because the task clears
            // and fills it through its UI-thread callbacks.
            myAsyncTaskLoadFiles = new AsyncTaskLoadFiles(myImageAdapter);
            myAsyncTaskLoadFiles.execute();

            gv.setOnItemClickListener(myOnItemClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 5 is the one the grid click uses for DoneActivity; only a RESULT_OK
            // return reloads the list, so a cancelled return leaves the grid as it was.
            if (requestCode == 5 && resultCode == RESULT_OK) {
                ReloadFrames();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ReloadFrames() {
        // An AsyncTask instance can be executed only once, so each reload makes a new task, and
        // that task clears the adapter before refilling it.
        myAsyncTaskLoadFiles = new AsyncTaskLoadFiles(myImageAdapter);
        myAsyncTaskLoadFiles.execute();
    }

    AdapterView.OnItemClickListener myOnItemClickListener
            = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent imgIntent = new Intent(ViewFilesActivity.this, DoneActivity.class);
            // Besides the path, the clicked position goes along under "pos"; the result comes back
            // to onActivityResult with request code 5.
            imgIntent.putExtra("IMG_PATH", itemList.get(position));
            imgIntent.putExtra("pos", position);
            startActivityForResult(imgIntent, 5);
        }
    };

    /**
     * onPreExecute clears the adapter and picks the directory on the UI thread. doInBackground
     * lists and sorts the files on a worker thread. onProgressUpdate adds each path on the UI
     * thread, and onPostExecute refreshes the grid at the end.
     */
    public class AsyncTaskLoadFiles extends AsyncTask<Void, String, Void> {

        /**
         * Read from MainActivity.APP_FILE_PATH in onPreExecute rather than in the constructor, so
         * each run uses the value current at execution time.
         */
        File targetDirector;
        ImageAdapter myTaskAdapter;

        public AsyncTaskLoadFiles(ImageAdapter adapter) {
            myTaskAdapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... params) {

            File[] files = targetDirector.listFiles();
            // File compares by abstract pathname, so reverse order gives descending lexicographic
            // order; for example frame_2.png comes before frame_10.png, because '2' is greater
            // than '1'.
            Arrays.sort(files, Collections.reverseOrder());

            for (int i = 0; i <= files.length - 1; i++) {
                do {
                    // Each path goes through publishProgress, so the adapter is changed on the UI
                    // thread, where onProgressUpdate runs, and not on this worker thread.
                    publishProgress(files[i].getAbsolutePath());
                } while (isCancelled());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Refreshes the grid after the last path has been added.
            myTaskAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            targetDirector = MainActivity.APP_FILE_PATH;
            // Clearing here, before the background work starts, keeps a reload from appending onto
            // the previous list.
            myTaskAdapter.clear();

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each progress call carries one path, so only values[0] is read.
            myTaskAdapter.add(values[0]);
            super.onProgressUpdate(values);
        }

    }


    /**
     * Placement IDs are filled from Global.controller's placement data just before each ad is
     * built; each build method reads its ID from these fields, so the show method must set them
     * first.
     */
    String admob_banner_id, fb_banner_id;
    String admob_inter_id, fb_inter_id;
    String admob_mrect_id, fb_mrect_id;
    String admob_native_id, fb_native_id;
    /**
     * Set by loadStartAppInterstitial; onPause and onResume forward the lifecycle to it only once
     * it exists.
     */
    private StartAppAd startAppAd = null;
    private Banner banner = null;
    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Holds either the Facebook banner or the Facebook medium rectangle, since both build methods
     * store their view here after destroying the previous one.
     */
    private com.facebook.ads.AdView fbBannerAdView = null;
    private com.facebook.ads.InterstitialAd fbInterAd = null;

    @Override
    public void onPause() {
        // The AdMob view is paused before super.onPause and resumed after super.onResume, so the
        // ad's lifecycle follows the activity's.
        if (mAdView != null) {
            mAdView.pause();
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
            // The Facebook fields are nulled after destroy, so the null checks elsewhere skip the
            // destroyed objects.
            fbBannerAdView = null;
        }
        if (fbInterAd != null) {
            fbInterAd.destroy();
            fbInterAd = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces whatever the container holds with an AdMob 300x250 view using admob_mrect_id. On
     * load failure it counts the failure and goes back through showMrectAd, which has already
     * moved mrct_cnt on to the next network.
     */
    public void adMobMrect(final LinearLayout llAds) {
        llAds.removeAllViews();
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(admob_mrect_id);
        AdRequest adRequest = null;
        // With non-personalized consent, the AdMob adapter gets Global's extras bundle; both
        // branches register the test device ID from resources.
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                            .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest =
                    new AdRequest.Builder()
                            .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        float d = getResources().getDisplayMetrics().density;
        // 300x250 dp is converted to pixels, with +0.5f rounding to the nearest pixel; at density
        // 2.0 that is 600x500 px, and at 1.5 it is 450x375 px.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (300 * d + 0.5f), (int) (250 * d + 0.5f));
        llAds.addView(mAdView, lparams);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Counting the failure lets showMrectAd switch to StartApp once
                // cntDefaultStartappMRECT reaches getFailed_request().
                cntDefaultStartappMRECT++;
                showMrectAd(llAds);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    /**
     * Same flow as adMobMrect, but with a smart banner sized by the container and failures counted
     * in cntDefaultStartapp.
     */
    public void adMobBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(admob_banner_id);
        llAds.addView(mAdView);
        AdRequest adRequest = null;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                            .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest =
                    new AdRequest.Builder()
                            .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                cntDefaultStartapp++;
                showBannerAd(llAds);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {

            }

        });
    }

    /**
     * Builds and loads an AdMob interstitial into mInterstitialAd; showing happens later, in
     * Display_Interstial.
     */
    public void loadAdmobInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admob_inter_id);
        AdRequest adRequest = null;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest =
                    new AdRequest.Builder()
                            .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // If intr_cnt still points at AdMob, the pending navigation is released at once
                // because no ad will come; otherwise the network the cursor now points at is
                // loaded.
                if (Global.getCustomAds().intr_cnt == 1) {
                    //called when faild to load
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }
                // Moves the cursor off AdMob: to Facebook (2) if enabled and active, else to
                // StartApp (3), else it stays at 1. The second line tests for 1 again, so it acts
                // only when the first did not move the cursor.
                Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 1) && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt);
                Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 1) && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt);
            }

            @Override
            public void onAdOpened() {
            }

            // Navigation waits until the user dismisses the ad, then runs here.
            @Override
            public void onAdClosed() {
                //called when dismiss
                interstialBeforePageLoad();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Runs the navigation stored by showInterstitialAd and clears it so it cannot run twice. A
     * positive request code starts the activity for a result and leaves flagFinish untouched, so
     * this activity is not finished. A code of 0 or less starts it plainly and finishes this
     * activity if flagFinish is set. With no pending intent, it only finishes when flagFinish is
     * set.
     */
    public void interstialBeforePageLoad() {
        if (pendingIntent != null) {
            if (requestCode > 0) {
                startActivityForResult(pendingIntent, requestCode);
                pendingIntent = null;
                requestCode = 0;
            } else {
                if (flagFinish) {
                    startActivity(pendingIntent);
                    requestCode = 0;
                    pendingIntent = null;
                    flagFinish = false;
                    finish();
                } else {
                    startActivity(pendingIntent);
                    requestCode = 0;
                    pendingIntent = null;
                    flagFinish = false;
                }
            }
        } else if (flagFinish) {
            finish();
        }
    }

    /**
     * Destroys any earlier Facebook view before making a new banner 50 dp high, so only one stays
     * alive; a load error counts toward cntDefaultStartapp and retries through showBannerAd.
     */
    public void fbBannerAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(ViewFilesActivity.this, fb_banner_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        llAds.addView(fbBannerAdView);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                cntDefaultStartapp++;
                showBannerAd(llAds);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    /**
     * Uses the same fbBannerAdView field as the banner, so showing a rectangle destroys any
     * Facebook banner, and onDestroy cleans up whichever one is current.
     */
    public void fbMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(ViewFilesActivity.this, fb_mrect_id, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        float d = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (300 * d + 0.5f), (int) (250 * d + 0.5f));
        llAds.addView(fbBannerAdView, lparams);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                cntDefaultStartappMRECT++;
                showMrectAd(llAds);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }


    public void loadFbInterstitial() {
        fbInterAd = new com.facebook.ads.InterstitialAd(this, fb_inter_id);
        // The listener is attached before loadAd, so every callback of this load reaches it.
        fbInterAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstialBeforePageLoad();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Mirrors the AdMob failure path for cursor value 2. Afterwards the cursor moves
                // to AdMob first and then StartApp, the reverse of the order Display_Interstial
                // uses when leaving 2.
                if (Global.getCustomAds().intr_cnt == 2) {
                    //called when faild to load
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }
                Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 2) && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt);
                Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 2) && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        });
        fbInterAd.loadAd();
    }

    /**
     * AUTOMATIC lets StartApp choose the ad format. Unlike the other two networks, a failure here
     * does not call interstialBeforePageLoad itself. Instead it moves the cursor, Facebook first
     * and then AdMob, and loads the next network.
     */
    public void loadStartAppInterstitial() {
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 3) && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt);
                Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 3) && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt);
                loadAllInterstital();
            }
        });
    }

    /**
     * A StartApp failure retries through showMrectAd without counting; showMrectAd has already
     * reset the counter before calling here, so the retry goes back into the mrct_cnt rotation.
     */
    public void startAppMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        Mrec mrec = new Mrec(this, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                showMrectAd(llAds);
            }

            @Override
            public void onClick(View view) {
            }
        });
        // Same 300x250 dp sizing and rounding as the other rectangles.
        float d = getResources().getDisplayMetrics().density;
        llAds.addView(mrec, new LinearLayout.LayoutParams((int) (300 * d + 0.5f), (int) (250 * d + 0.5f)));
    }

    /**
     * Does nothing when offline; otherwise it puts a full-width StartApp banner in the container,
     * and a failure goes back through showBannerAd.
     */
    public void startAppBanner(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                llAds.removeAllViews();
                banner = new Banner(this, new BannerListener() {

                    @Override
                    public void onReceiveAd(View view) {

                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        showBannerAd(llAds);
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                llAds.addView(banner, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts AdMob and Facebook banner failures; once it reaches getFailed_request(), showBannerAd
     * uses StartApp and resets it. With a threshold of 3, the retry after the third failure goes
     * to StartApp; with 0, every call does.
     */
    int cntDefaultStartapp = 0;

    /**
     * Picks one network by bnr_cnt (1 AdMob, 2 Facebook, 3 StartApp) if that network is enabled
     * and active, and starts its banner. It then moves the cursor on at once, so a failure
     * callback's retry lands on the next network. If the cursor points at a disabled network, no
     * branch runs and no banner is shown.
     */
    public void showBannerAd(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {

                if (cntDefaultStartapp >= Global.adsBean.getFailed_request()) {
                    startAppBanner(llAds);
                    // Reset right after the StartApp request, since StartApp failures are not
                    // counted.
                    cntDefaultStartapp = 0;
                } else {

                    if ((Global.getCustomAds().bnr_cnt == 1) && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) {
                        // The placement key is the resource string plus activityName; a missing
                        // placement or an empty ID skips the request, but the cursor below still
                        // advances.
                        PlacementBean pBean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_banner) + activityName);
                        if (pBean != null) {
                            if (!pBean.getPlacement_id().equalsIgnoreCase("")) {
                                admob_banner_id = pBean.getPlacement_id();
                                adMobBanner(llAds);
                            }
                        }
                        // From AdMob the cursor goes to Facebook if enabled, else StartApp, else
                        // stays at 1; re-testing for 1 keeps the second line from overriding the
                        // first. With all three on, successive calls run 1, 2, 3, 1.
                        Global.getCustomAds().bnr_cnt = ((Global.getCustomAds().bnr_cnt == 1) && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt);
                        Global.getCustomAds().bnr_cnt = ((Global.getCustomAds().bnr_cnt == 1) && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt);
                    } else if ((Global.getCustomAds().bnr_cnt == 2) && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) {
                        PlacementBean pBean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_banner) + activityName);
                        if (pBean != null) {
                            if (!pBean.getPlacement_id().equalsIgnoreCase("")) {
                                fb_banner_id = pBean.getPlacement_id();
                                fbBannerAds(llAds);
                            }
                        }
                        // From Facebook the cursor prefers StartApp, then AdMob.
                        Global.getCustomAds().bnr_cnt = ((Global.getCustomAds().bnr_cnt == 2) && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt);
                        Global.getCustomAds().bnr_cnt = ((Global.getCustomAds().bnr_cnt == 2) && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt);
                    } else if ((Global.getCustomAds().bnr_cnt == 3) && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) {
                        startAppBanner(llAds);
                        // From StartApp the cursor prefers AdMob, then Facebook.
                        Global.getCustomAds().bnr_cnt = ((Global.getCustomAds().bnr_cnt == 3) && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt);
                        Global.getCustomAds().bnr_cnt = ((Global.getCustomAds().bnr_cnt == 3) && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Separate failure threshold counter for medium rectangle ads, counted by the AdMob and
     * Facebook failure paths and reset when StartApp is used.
     */
    int cntDefaultStartappMRECT = 0;

    /**
     * Same rotation as showBannerAd, but over mrct_cnt with the medium-rectangle flags and
     * placements. The difference is the final else, which falls back to a banner in the same
     * container when the cursor's network is not enabled for rectangles.
     */
    public void showMrectAd(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                if (cntDefaultStartappMRECT >= Global.adsBean.getFailed_request()) {
                    // Reset before StartApp is requested, so StartApp's failure path, which calls
                    // showMrectAd without counting, returns to the rotation.
                    cntDefaultStartappMRECT = 0;
                    startAppMrectAds(llAds);
                } else {
                    if ((Global.getCustomAds().mrct_cnt == 1) && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) {
                        PlacementBean pBean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_mrect) + activityName);
                        if (pBean != null) {
                            if (!pBean.getPlacement_id().equalsIgnoreCase("")) {
                                admob_mrect_id = pBean.getPlacement_id();
                                adMobMrect(llAds);
                            }
                        }
                        Global.getCustomAds().mrct_cnt = ((Global.getCustomAds().mrct_cnt == 1) && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt);
                        Global.getCustomAds().mrct_cnt = ((Global.getCustomAds().mrct_cnt == 1) && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt);
                    } else if ((Global.getCustomAds().mrct_cnt == 2) && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) {
                        PlacementBean pBean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_mrect) + activityName);
                        if (pBean != null) {
                            if (!pBean.getPlacement_id().equalsIgnoreCase("")) {
                                fb_mrect_id = pBean.getPlacement_id();
                                fbMrectAds(llAds);
                            }
                        }
                        Global.getCustomAds().mrct_cnt = ((Global.getCustomAds().mrct_cnt == 2) && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt);
                        Global.getCustomAds().mrct_cnt = ((Global.getCustomAds().mrct_cnt == 2) && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt);
                    } else if ((Global.getCustomAds().mrct_cnt == 3) && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) {
                        startAppMrectAds(llAds);
                        Global.getCustomAds().mrct_cnt = ((Global.getCustomAds().mrct_cnt == 3) && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt);
                        Global.getCustomAds().mrct_cnt = ((Global.getCustomAds().mrct_cnt == 3) && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt);
                    } else {
                        showBannerAd(llAds);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts loading the interstitial of the network intr_cnt points at, if that network is
     * enabled and active; it does not move the cursor. AdMob and Facebook need a non-empty
     * placement ID, StartApp needs none, and a disabled network at the cursor means nothing loads.
     */
    public void loadAllInterstital() {
        if (Global.adsBean.getIs_admob_inter() && (Global.getCustomAds().intr_cnt == 1) && Global.adsBean.getActive_admob()) {
            PlacementBean pBean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_inter) + activityName);
            if (pBean != null) {
                if (!pBean.getPlacement_id().equalsIgnoreCase("")) {
                    admob_inter_id = pBean.getPlacement_id();
                    loadAdmobInterstitial();
                }
            }
        } else if (Global.adsBean.getIs_fb_inter() && (Global.getCustomAds().intr_cnt == 2) && Global.adsBean.getActive_facebook()) {
            PlacementBean pBean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_inter) + activityName);
            if (pBean != null) {
                if (!pBean.getPlacement_id().equalsIgnoreCase("")) {
                    fb_inter_id = pBean.getPlacement_id();
                    loadFbInterstitial();
                }
            }
        } else if (Global.adsBean.getIs_startapp_inter() && (Global.getCustomAds().intr_cnt == 3) && Global.adsBean.getActive_startapp()) {
            loadStartAppInterstitial();
        }
    }


    /**
     * Shows the interstitial of the network at intr_cnt if it has finished loading, moves intr_cnt
     * to the next enabled network, and starts loading that one for the next call. If nothing is
     * shown, the navigation goes ahead at once.
     */
    public void Display_Interstial() {
        // StartApp's automatic interstitials are turned off while this one is chosen and shown,
        // and turned back on at the end, but only when auto_inter is set.
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.disableAutoInterstitial();
        }

        // Each branch shows the ad only if it has already finished loading, otherwise navigation
        // runs at once. After a shown ad, navigation runs from that network's dismiss callback.
        if ((Global.getCustomAds().intr_cnt == 1) && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                interstialBeforePageLoad();
            }
            // Cursor order out of AdMob: Facebook, then StartApp.
            Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 1) && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt);
            Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 1) && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt);
        } else if ((Global.getCustomAds().intr_cnt == 2) && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) {
            if (fbInterAd != null && fbInterAd.isAdLoaded()) {
                fbInterAd.show();
            } else {
                interstialBeforePageLoad();
            }
            // Cursor order out of Facebook: StartApp, then AdMob.
            Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 2) && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt);
            Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 2) && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt);
        } else if ((Global.getCustomAds().intr_cnt == 3) && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) {
            if (startAppAd != null) {
                if (startAppAd.isReady()) {
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                            interstialBeforePageLoad();
                        }

                        @Override
                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        }

                        @Override
                        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                        }

                        @Override
                        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        }
                    });
                } else {
                    interstialBeforePageLoad();
                }
            } else {
                interstialBeforePageLoad();
            }
            // Cursor order out of StartApp: AdMob, then Facebook.
            Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 3) && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt);
            Global.getCustomAds().intr_cnt = ((Global.getCustomAds().intr_cnt == 3) && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt);
        } else {
            // When the cursor's network is off, no ad is shown and navigation proceeds.
            interstialBeforePageLoad();
        }
        loadAllInterstital();
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    /**
     * Navigation held until an interstitial is done: the intent, a request code (0 or less means a
     * plain startActivity) and whether to finish afterwards. Set by showInterstitialAd and cleared
     * by interstialBeforePageLoad.
     */
    Intent pendingIntent = null;
    int requestCode = 0;
    Boolean flagFinish = false;

    public void showInterstitialAd(Intent intent, int code, boolean finish) {
        try {
            // The navigation is stored first, so that interstialBeforePageLoad, called here or
            // later from an ad callback, can run it.
            pendingIntent = intent;
            requestCode = code;
            flagFinish = finish;
            // Without a connection or an ad configuration, navigation runs at once.
            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {
                if (((Global.adsBean.getActive_facebook() && Global.adsBean.getIs_fb_inter()) ||
                        Global.adsBean.getActive_startapp() && Global.adsBean.getIs_startapp_inter()) ||
                        (Global.adsBean.getActive_admob() && Global.adsBean.getIs_admob_inter())) {
                    // One enabled and active network is enough to go through the wait and
                    // Display_Interstial, which then picks a network by the cursor.
                    new WaitInter().execute();
                } else {
                    // With no interstitial network enabled and active, navigation runs at once and
                    // Global.getAds is called with the package name.
                    interstialBeforePageLoad();
                    Global.getAds(getPackageName());
                }
            } else {
                interstialBeforePageLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable wait dialog, gives loading one second on a worker thread, then
     * dismisses the dialog and calls Display_Interstial on the UI thread.
     */
    private class WaitInter extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;

        public WaitInter() {
            dialog = new ProgressDialog(ViewFilesActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (dialog != null) {
                    dialog.setMessage(getResources().getString(R.string.msg_ads));
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // start loading only when no network has an interstitial ready
                if (!((mInterstitialAd != null && mInterstitialAd.isLoaded() || (fbInterAd != null && fbInterAd.isAdLoaded())) || (startAppAd != null && startAppAd.isReady()))) {
                    loadAllInterstital();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The one-second pause is the only wait. An ad that needs longer is not shown this
                // time, and navigation proceeds, because Display_Interstial checks readiness
                // without waiting.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Display_Interstial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
