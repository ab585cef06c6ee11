/*
 * Shows a screen with save, home and edit choices and fills an ad container below them. Each
 * choice returns RESULT_OK to the caller with a "code" extra of "11", "12" or "14" and then
 * finishes. When the device is online and Global.adsBean is loaded, showBannerAd picks AdMob,
 * Facebook or StartApp from a rotation slot kept in Global.getCustomAds(). Each network's failure
 * callback calls the picker again, so the container falls through to the next network. The
 * interstitial path has three steps: showInterstitialAd stores a pending navigation, WaitInter
 * waits briefly and calls Display_Interstial, and the close callback of the shown ad runs
 * interstialBeforePageLoad to carry out that navigation.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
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

import utils.ConnectionDetector;
import utils.PlacementBean;

public class ConfirmLeaveBeforeSave extends Activity{

    /**
     * Created in onCreate and checked by every ad loader before it makes a request, so none of
     * those methods may run before onCreate.
     */
    ConnectionDetector connectionDetector = null;
    /**
     * Appended to each placement key, such as the admob_banner string, before
     * Global.controller.selectPlacementData is called. This makes every placement id specific to
     * this screen.
     */
    String activityName = "";

    private StartAppAd startAppAd = null;
    private Banner banner = null;
    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;
    private com.facebook.ads.AdView fbBannerAdView = null;
    private com.facebook.ads.InterstitialAd fbInterAd = null;
    /**
     * pendingIntent, requestCode and flagFinish are always written together by showInterstitialAd
     * and consumed by interstialBeforePageLoad once the interstitial is done. A requestCode above
     * 0 means the intent is started for a result.
     */
    Intent pendingIntent = null;
    int requestCode = 0;
    Boolean flagFinish=false;
    /**
     * cntDefaultStartapp counts AdMob and Facebook banner failures since the last forced StartApp
     * banner. cntDefaultStartappMRECT is compared with the same failure limit in showMrectAd.
     */
    int cntDefaultStartapp = 0, cntDefaultStartappMRECT = 0;
    /**
     * Placement ids start null and are set from a PlacementBean just before the matching loader
     * reads them.
     */
    String admob_inter_id, fb_inter_id;
    String admob_banner_id, fb_banner_id;
    String admob_mrect_id, fb_mrect_id;
    String admob_native_id, fb_native_id;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs inside one try block, so an exception here is only printed and the
        // screen can end up without some listeners or without its ad.
        try {
            connectionDetector = new ConnectionDetector(this);
            setContentView(R.layout.activity_confirm_leave_before_save);
            activityName = ConfirmLeaveBeforeSave.class.getSimpleName();

            final LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);

            // Save, home and edit each send back a different code and close the screen. The caller
            // tells the choices apart only by that string extra.
            findViewById(R.id.btn_Save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.putExtra("code", "11");
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            findViewById(R.id.btn_Home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.putExtra("code", "12");
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            findViewById(R.id.btn_Edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    i.putExtra("code", "14");
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            // A banner is requested only when the device is online and the ad configuration
            // exists. Otherwise llAds stays as the layout defines it.
            if (connectionDetector.isConnectingToInternet()) {
                if (Global.adsBean != null) {
                    showBannerAd(llAds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is treated the same as the edit button and returns code "14". Without this override the
     * caller would get RESULT_CANCELED with no code.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("code", "14");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onPause() {
        // Only the AdMob view and StartApp are told about the pause. Facebook views get no pause
        // call here.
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
        // Facebook references are set to null after destroy, so a later null check cannot touch a
        // destroyed ad.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
            fbBannerAdView = null;
        }
        if (fbInterAd != null) {
            fbInterAd.destroy();
            fbInterAd = null;
        }
        super.onDestroy();
    }

    public void adMobMrect(final LinearLayout llAds) {
        // Clears the container so that a fallback retry replaces the ad that failed instead of
        // stacking under it. Also reassigns mAdView, so onDestroy frees only the latest AdMob
        // view.
        llAds.removeAllViews();
        mAdView = new AdView(ConfirmLeaveBeforeSave.this);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(admob_mrect_id);
        AdRequest adRequest;
        // When the consent flag is set, the AdMob request carries the non-personalized extras
        // bundle; both request forms also register a test device id from resources.
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        // Converts the 300x250 dp medium rectangle to pixels and rounds with +0.5f. For example,
        // density 2.0 gives 600x500 px, and density 1.5 gives 450.5 and 375.5, which truncate to
        // 450x375.
        float scale = this.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (250 * scale + 0.5f));
        llAds.addView(mAdView, lparams);
        mAdView.loadAd(adRequest);
        // The listener is attached after loadAd. On failure it calls showMrectAd, which picks the
        // next network because the caller already advanced mrct_cnt.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                cntDefaultStartappMRECT++;
                showMrectAd(llAds);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    public void adMobBanner(final LinearLayout llAds) {
        // Smart banners size themselves, so no layout params are given and the view takes the
        // container's defaults.
        llAds.removeAllViews();
        mAdView = new AdView(ConfirmLeaveBeforeSave.this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(admob_banner_id);
        llAds.addView(mAdView);
        AdRequest adRequest;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Counts the failure before retrying. After getFailed_request such failures,
                // showBannerAd switches to a StartApp banner and resets the count.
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
     * Builds a new AdMob interstitial each time, replacing any earlier mInterstitialAd that was
     * never shown.
     */
    public void loadAdmobInterstitial() {
        mInterstitialAd = new InterstitialAd(ConfirmLeaveBeforeSave.this);
        mInterstitialAd.setAdUnitId(admob_inter_id);
        AdRequest adRequest;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // If the rotation still points at AdMob (1), the pending navigation goes ahead at
                // once. Otherwise the network the counter now names is loaded instead.
                if (Global.getCustomAds().intr_cnt == 1) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }
                // Moves the slot off AdMob and prefers Facebook. For example, with Facebook and
                // StartApp both enabled, the first line sets 2 and the second no longer sees 1, so
                // the slot stays 2. With only StartApp enabled it becomes 3, and with neither it
                // stays 1.
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Closing the ad is what releases the navigation stored by showInterstitialAd.
                interstialBeforePageLoad();
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
    }

    /**
     * Carries out whatever showInterstitialAd stored. A requestCode above 0 starts the intent for
     * a result and keeps this screen open, even if flagFinish is set. Otherwise the intent is
     * started and the screen finishes only when flagFinish is true. With no intent stored,
     * flagFinish alone decides whether to finish. The intent and request code are cleared so that
     * a repeated close callback cannot launch the same intent twice.
     */
    public void interstialBeforePageLoad(){
        if (pendingIntent != null) {
            if(requestCode>0) {
                ConfirmLeaveBeforeSave.this.startActivityForResult(pendingIntent, requestCode);
                pendingIntent = null;
                requestCode = 0;
            }else if(flagFinish){
                ConfirmLeaveBeforeSave.this.startActivity(pendingIntent);
                requestCode = 0;
                pendingIntent = null;
                flagFinish = false;
                finish();
            }else{
                ConfirmLeaveBeforeSave.this.startActivity(pendingIntent);
                requestCode = 0;
                pendingIntent = null;
                flagFinish = false;
            }
        } else {
            if(flagFinish){
                finish();
            }
        }
    }

    public void fbBannerAds(final LinearLayout llAds) {
        // Writes the new view into fbBannerAdView so that onDestroy releases the banner currently
        // on screen.
        llAds.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(ConfirmLeaveBeforeSave.this, fb_banner_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        llAds.addView(fbBannerAdView);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Same failure counting as the AdMob banner. Both networks' failures add to one
                // shared count toward the StartApp fallback.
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

    public void fbMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        // Uses the same fbBannerAdView field as the Facebook banner, so at most one Facebook view
        // is tracked for destruction at a time.
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(this, fb_mrect_id, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        float scale = this.getResources().getDisplayMetrics().density;
        // Same 300x250 dp conversion as adMobMrect, keeping the rectangle the same size on every
        // network.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (250 * scale + 0.5f));
        llAds.addView(fbBannerAdView, lparams);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed Facebook rectangle goes back to showMrectAd, which picks the network
                // mrct_cnt was advanced to.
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
        fbInterAd = new com.facebook.ads.InterstitialAd(ConfirmLeaveBeforeSave.this, fb_inter_id);
        // Unlike the AdMob interstitial, the listener is attached before loadAd is called.
        fbInterAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstialBeforePageLoad();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Mirrors the AdMob failure logic for slot 2. If the slot still points at
                // Facebook, navigation goes ahead at once; otherwise the current slot's network is
                // loaded.
                if (Global.getCustomAds().intr_cnt == 2) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }
                // Moves the slot off Facebook and prefers AdMob (1) over StartApp (3). It stays 2
                // when neither of the others is enabled and active.
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

        });
        fbInterAd.loadAd();
    }

    //-------------------------------------------
    //		StartApp ads
    //-------------------------------------------
    public void loadStartAppInterstitial() {
        // AUTOMATIC mode lets the StartApp SDK choose the interstitial format. The object is kept
        // in startAppAd for readiness checks and lifecycle calls.
        startAppAd = new StartAppAd(ConfirmLeaveBeforeSave.this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // Moves the slot off StartApp before reloading, preferring Facebook (2) over AdMob
                // (1). If neither is enabled, the slot stays 3 and loadAllInterstital asks
                // StartApp again.
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
                loadAllInterstital();
            }

            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

            }
        });
    }

    public void startAppMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        // The listener is passed to the Mrec constructor. A failure returns to showMrectAd, which
        // picks the next network.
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
        // Same 300x250 dp size as the other rectangle ads.
        float scale = this.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (250 * scale + 0.5f));
        llAds.addView(mrec, lparams);
    }

    public void startAppBanner(final LinearLayout llAds) {
        try {
            // Checks connectivity again because this method is also reached from failure
            // callbacks, some time after the first check.
            if (connectionDetector.isConnectingToInternet()) {
                llAds.removeAllViews();
                banner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {

                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        // A StartApp banner failure goes back to the picker without counting
                        // toward the fallback limit, so the rotation continues with the next
                        // network.
                        showBannerAd(llAds);
                    }

                    @Override
                    public void onClick(View view) {

                    }
                });
                // Full width and content height, unlike the fixed-size rectangles.
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llAds.addView(banner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBannerAd(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                // Forces a StartApp banner once the failure count reaches the configured limit.
                // For example, with a limit of 3, the fourth call after three AdMob or Facebook
                // failures uses StartApp and resets the count. A limit of 0 means StartApp is
                // always chosen.
                if (cntDefaultStartapp >= Global.adsBean.getFailed_request()) {
                    startAppBanner(llAds);
                    cntDefaultStartapp = 0;
                } else {
                    // Slot 1 is AdMob and needs both its banner flag and its network flag. A
                    // missing bean or an empty placement id skips the request, but the slot
                    // still advances below.
                    if (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) {
                        String name = getResources().getString(R.string.admob_banner) + activityName;
                        PlacementBean bean = Global.controller.selectPlacementData(name);
                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            admob_banner_id = bean.getPlacement_id();
                            adMobBanner(llAds);
                        }
                        // From AdMob, the slot prefers Facebook (2) and then StartApp (3).
                        // Because the second line only acts while the value is still 1,
                        // Facebook wins when both are enabled.
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt;
                    } else if (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) {
                        String name = getResources().getString(R.string.fb_banner) + activityName;
                        PlacementBean bean = Global.controller.selectPlacementData(name);
                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            fb_banner_id = bean.getPlacement_id();
                            fbBannerAds(llAds);
                        }
                        // From Facebook, the slot prefers StartApp (3) and then AdMob (1), so
                        // the three networks take turns in order.
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt;
                    } else if (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) {
                        startAppBanner(llAds);
                        // From StartApp, the slot prefers AdMob (1) and then Facebook (2),
                        // which completes the rotation 1 → 2 → 3 → 1 when all three are
                        // enabled.
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only the network that intr_cnt currently names and never changes the counter. Rotation
     * happens in the failure callbacks and in Display_Interstial.
     */
    public void loadAllInterstital() {
        if (Global.adsBean.getIs_admob_inter() && Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getActive_admob()) {
            String name = getResources().getString(R.string.admob_inter) + activityName;
            PlacementBean bean = Global.controller.selectPlacementData(name);
            // A placement lookup that finds nothing, or an empty id, leaves no request in flight
            // for this slot.
            if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                admob_inter_id = bean.getPlacement_id();
                loadAdmobInterstitial();
            }
        } else if (Global.adsBean.getIs_fb_inter() && Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getActive_facebook()) {
            String name = getResources().getString(R.string.fb_inter) + activityName;
            PlacementBean bean = Global.controller.selectPlacementData(name);
            if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                fb_inter_id = bean.getPlacement_id();
                loadFbInterstitial();
            }
        } else if (Global.adsBean.getIs_startapp_inter() && Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getActive_startapp()) {
            loadStartAppInterstitial();
        }
    }

    public void Display_Interstial() {
        // StartApp's automatic interstitial is turned off while this method runs and turned back
        // on at the end, so it cannot appear on top of the chosen ad.
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.disableAutoInterstitial();
        }

        // Each branch shows the ad for the current slot only if that ad has finished loading (else
        // the stored navigation runs at once), then advances the slot in the same preference order
        // as the banners.
        if (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                interstialBeforePageLoad();
            }
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;
        } else if (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) {

            if (fbInterAd != null && fbInterAd.isAdLoaded()) {
                fbInterAd.show();
            } else {
                interstialBeforePageLoad();
            }
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;

        } else if (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) {

            if (startAppAd != null) {
                if (startAppAd.isReady()) {
                    // StartApp uses a display listener instead of a close callback, so navigation
                    // resumes from adHidden.
                    startAppAd.showAd(new AdDisplayListener() {

                        @Override
                        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                            interstialBeforePageLoad();
                        }

                        @Override
                        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                        }

                        @Override
                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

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
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
        } else {
            // No enabled network matches the current slot, so the stored navigation runs at once.
            interstialBeforePageLoad();
        }

        // Preloads an interstitial for the slot just chosen, so the next showInterstitialAd call
        // is more likely to find one ready.
        loadAllInterstital();
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.enableAutoInterstitial();

        }

    }

    public void showInterstitialAd(Intent intent, int ReqCode,boolean finish) {
        try {
            // The pending state is stored first because both the immediate path and the deferred
            // path read it through interstialBeforePageLoad.
            pendingIntent = intent;
            requestCode = ReqCode;
            flagFinish = finish;
            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {
                // All three enabled-network branches start the same wait task; the network is
                // chosen later in Display_Interstial.
                if (Global.adsBean.getActive_facebook() && Global.adsBean.getIs_fb_inter()) {
                    new WaitInter().execute();
                } else if (Global.adsBean.getActive_startapp() && Global.adsBean.getIs_startapp_inter()) {
                    new WaitInter().execute();
                } else if (Global.adsBean.getActive_admob() && Global.adsBean.getIs_admob_inter()) {
                    new WaitInter().execute();
                } else {
                    // With no interstitial network enabled, navigation runs at once and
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

    private class WaitInter extends AsyncTask<Void, Void, Void> {
        /**
         * The progress dialog covers the wait before the interstitial; it cannot be cancelled, so
         * the user cannot act during the delay.
         */
        ProgressDialog dialog = new ProgressDialog(ConfirmLeaveBeforeSave.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                if (dialog != null) {
                    dialog.setMessage(getResources().getString(R.string.msg_ads));
                    dialog.setCancelable(false);
                    dialog.show();
                }

                // Start loading only when no network has an interstitial ready
                if ((mInterstitialAd == null || !mInterstitialAd.isLoaded())
                        && (fbInterAd == null || !fbInterAd.isAdLoaded())
                        && (startAppAd == null || !startAppAd.isReady())) {
                    loadAllInterstital();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread; the dialog is dismissed before the interstitial so that it
            // does not stay on top.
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

    public void showMrectAd(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                // Same fallback rule as showBannerAd but with the rectangle counter: once it
                // reaches getFailed_request, a StartApp rectangle is forced and the count resets.
                if (cntDefaultStartappMRECT >= Global.adsBean.getFailed_request()) {
                    cntDefaultStartappMRECT = 0;
                    startAppMrectAds(llAds);
                } else {
                    // Slot rotation for rectangles uses mrct_cnt with the same preference order as
                    // banners. From 1 it prefers 2 then 3, from 2 it prefers 3 then 1, and from 3
                    // it prefers 1 then 2.
                    if (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) {
                        String name = getResources().getString(R.string.admob_mrect) + activityName;
                        PlacementBean bean = Global.controller.selectPlacementData(name);
                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            admob_mrect_id = bean.getPlacement_id();
                            adMobMrect(llAds);
                        }
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt;
                    } else if (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) {
                        String name = getResources().getString(R.string.fb_mrect) + activityName;
                        PlacementBean bean = Global.controller.selectPlacementData(name);
                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            fb_mrect_id = bean.getPlacement_id();
                            fbMrectAds(llAds);
                        }
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt;
                    } else if (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) {
                        startAppMrectAds(llAds);
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt;
                    } else {
                        // When the current slot's network has no rectangle enabled, the container
                        // falls back to the banner rotation instead of staying empty.
                        showBannerAd(llAds);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
