/*
 * Runs a text-entry screen that lets the user type a caption, choose a font family from a gallery
 * and pick a colour, then returns all three to the calling activity. The chosen colour and font
 * position are kept in Constants, so the next opening of this screen starts with the previous
 * choice. Fonts are fetched on demand through the Google Play Services downloadable-fonts provider
 * on one lazily created background HandlerThread. The rest of the class rotates banner,
 * medium-rectangle and interstitial ads among AdMob, Facebook and StartApp. Shared counters in
 * Global.getCustomAds() choose the network, each failure callback re-enters the matching show
 * method, and a stored intent is started only after an interstitial has closed or been skipped.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;

import utils.ConnectionDetector;
import utils.PlacementBean;

/**
 * Acts as its own click listener for the colour, OK and Exit buttons and as the selection listener
 * of the font gallery.
 */
public class TextActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Holds the last Typeface delivered by the font provider callback; the same typeface is also
     * applied to the edit field.
     */
    public Typeface typefaceName;
    EditText txtVal;
    String text_str;
    TextView imgColor;
    /**
     * Family names from R.array.family_names; an index into this array is the same number as the
     * gallery position and Constants.selected_text_position.
     */
    String fonts[];

    /**
     * Created on the first font request by getHandlerThreadHandler and reused for every later
     * request; its looper is quit in onDestroy.
     */
    private Handler mHandler = null;
    ConnectionDetector connectionDetector = null;
    /**
     * Appended to each placement key string, so placement ids are looked up per screen, e.g. the
     * admob_banner string followed by "TextActivity".
     */
    String activityName = "";


    // Banner, Full & More App Ads...
    private com.startapp.android.publish.ads.banner.Banner banner = null;
    private com.google.android.gms.ads.AdView mAdView = null;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd = null;

    private com.facebook.ads.AdView fbBannerAdView = null;
    private com.facebook.ads.InterstitialAd fbInterAd = null;
    private StartAppAd startAppAd = null;

    //Banner and Interstital Ads Unit ID..
    String admob_banner_id;
    String fb_banner_id;
    String admob_mrect_id;
    String fb_mrect_id;
    String admob_inter_id;
    String fb_inter_id;
    String admob_native_id;
    String fb_native_id;

    /**
     * Navigation held back while an interstitial is shown; interstialBeforePageLoad starts it and
     * then clears it.
     */
    Intent pendingIntent = null;
    /**
     * cntDefaultStartapp counts failed banner loads and cntDefaultStartappMRECT counts failed
     * medium-rectangle loads. Once either count reaches getFailed_request, a StartApp ad is shown
     * in place of the rotation and that count is reset to 0. requestCode above 0 means the pending
     * intent is started for a result.
     */
    int cntDefaultStartapp = 0, cntDefaultStartappMRECT = 0, requestCode = 0;
    /**
     * When true, this activity finishes after the pending intent is started, or at once if there
     * is no pending intent.
     */
    Boolean flagFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.text_activity);

            activityName = TextActivity.class.getSimpleName();
            connectionDetector = new ConnectionDetector(TextActivity.this);

            LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
            // Ads are requested only while a connection is reported; offline, the ad container is
            // left as laid out.
            if (connectionDetector.isConnectingToInternet()) {
                showBannerAd(llAds);
            }

            txtVal = (EditText) findViewById(R.id.tvw);
            imgColor = (TextView) findViewById(R.id.btnColor);

            // Starts from whatever text the layout puts in the field; the OK handler reads the
            // field again before returning.
            text_str = txtVal.getText().toString();

            // The text, the hint and the swatch button all use the stored colour, so a reopened
            // screen shows the last colour picked.
            txtVal.setTextColor(Constants.selected_text_color);
            txtVal.setHintTextColor(Constants.selected_text_color);
            imgColor.setBackgroundColor(Constants.selected_text_color);

            fonts = getResources().getStringArray(R.array.family_names);

            Gallery fontGallery = findViewById(R.id.fontGalley);
            fontGallery.setAdapter(new FontAdapter(this, fonts));
            // The listener is attached before setSelection below, so the restored position is
            // reported to onItemSelected and its font is requested.
            fontGallery.setOnItemSelectedListener(this);

            fontGallery.setSelection(Constants.selected_text_position);

            findViewById(R.id.btnColor).setOnClickListener(this);
            findViewById(R.id.btn_OK).setOnClickListener(this);
            findViewById(R.id.btn_Exit).setOnClickListener(this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnColor:
                showColorPickDialogue();
                break;
            case R.id.btn_OK:
                try {
                    // An empty field is replaced by the enter_text resource string.
                    if (txtVal.getText().toString().equals("")) {
                        this.text_str = getResources().getString(R.string.enter_text);
                    } else {
                        this.text_str = txtVal.getText().toString();
                    }

                    Intent returnIntent = new Intent();
                    // The trimmed check also catches input made only of blanks. Example: "   "
                    // passes the empty check above, so text_str becomes "   "; trimmed it is "",
                    // so the placeholder is sent instead.
                    if (this.text_str.trim().equalsIgnoreCase("")) {
                        returnIntent.putExtra("text", getResources().getString(R.string.enter_text));
                    } else {
                        returnIntent.putExtra("text", this.text_str);
                    }

                    // The font is returned as its gallery index into family_names, not as a
                    // Typeface, and the colour is returned as an int.
                    returnIntent.putExtra("textTypeface", Constants.selected_text_position);
                    returnIntent.putExtra("textColor", Constants.selected_text_color);


                    setResult(RESULT_OK, returnIntent);
                    // The result is set before finish so the caller receives RESULT_OK with these
                    // extras.
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btn_Exit:
                // Exit finishes without calling setResult, so the caller receives the default
                // RESULT_CANCELED and no extras.
                finish();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Guards the array index; the position is stored in Constants before the download, so OK
        // returns it even if the font request fails.
        if (position >= 0) {
            Constants.selected_text_position = position;
            // Every new selection starts a new provider request; the latest callback to arrive
            // decides the typeface shown.
            requestDownload(fonts[Constants.selected_text_position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void requestDownload(String fontFamily) {

        // Turns the family name into the query string that the fonts provider expects.
        String fontQuery = new QueryBuilder(fontFamily).build();

        // The provider authority and package name select the Google Play Services font provider,
        // and the certificate array verifies that provider. The last argument is the handler used
        // to run the fetch.
        FontsContractCompat.requestFont(this,
                new FontRequest("com.google.android.gms.fonts",
                        "com.google.android.gms",
                        fontQuery,
                        R.array.com_google_android_gms_fonts_certs),
                new FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        // On success the typeface is stored and applied to the edit field, which
                        // previews the chosen font.
                        typefaceName = typeface;
                        txtVal.setTypeface(typeface);
                    }

                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        // On failure the provider's numeric reason code is formatted into the
                        // request_failed string and shown in a long toast.
                        Toast.makeText(TextActivity.this,
                                getString(R.string.request_failed, reason),
                                Toast.LENGTH_LONG).show();
                    }
                },
                getHandlerThreadHandler());
    }

    /**
     * Starts the "fonts" HandlerThread only once; later calls return the same Handler, so all font
     * requests share one background looper.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * The picked colour is written to Constants first, so both the OK result and later openings
     * use it, and then applied to the text, the hint and the swatch.
     */
    public void showColorPickDialogue() {
        ColorChooserDialog mColorChooserDialog = new ColorChooserDialog(this);
        mColorChooserDialog.setTitle(R.string.title_color);

        mColorChooserDialog.setColorListener(new ColorListener() {
            @Override
            public void OnColorClick(View v, int color) {
                Constants.selected_text_color = color;
                txtVal.setHintTextColor(Constants.selected_text_color);
                txtVal.setTextColor(Constants.selected_text_color);
                imgColor.setBackgroundColor(Constants.selected_text_color);

            }
        });
        mColorChooserDialog.show();
    }

    // Method Override For the Banner Ads...
    @Override
    public void onPause() {
        // Forwards the pause to the AdMob view and to StartApp, which are the only ad objects that
        // take lifecycle calls here.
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
        // Releases the AdMob view and both Facebook ad objects, then quits the font looper so its
        // thread can end.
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
        if (mHandler != null) {
            mHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    /**
     * Clears the container and shows a 300x250 AdMob medium rectangle. On failure it adds one to
     * the MRECT failure count and calls showMrectAd, which moves on to the next network.
     */
    public void adMobMrect(final LinearLayout llAds) {
        llAds.removeAllViews();
        mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(admob_mrect_id);

        // When the consent flag is set, the non-personalized extras bundle is attached; both
        // branches register the same test device id.
        com.google.android.gms.ads.AdRequest adRequest = null;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        // Converts 300x250 dp to pixels with rounding. Example: at density 2.0 the height is
        // (int)(250*2+0.5) = 500 and the width is 600.
        float scale = this.getResources().getDisplayMetrics().density;
        int pixel_height = (int) (250 * scale + 0.5f);
        int pixel_width = (int) (300 * scale + 0.5f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixel_width, pixel_height);

        llAds.addView(mAdView, params);

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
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
     * Shows a smart banner from AdMob. On failure it adds one to the banner failure count and
     * calls showBannerAd again, which picks the next network or falls back to StartApp.
     */
    public void adMobBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        mAdView = new com.google.android.gms.ads.AdView(TextActivity.this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(admob_banner_id);
        llAds.addView(mAdView);

        com.google.android.gms.ads.AdRequest adRequest = null;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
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

    //Method Override For the Interstial Ads
    public void loadAdmobInterstitial() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(TextActivity.this);
        mInterstitialAd.setAdUnitId(admob_inter_id);

        com.google.android.gms.ads.AdRequest adRequest = null;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // If intr_cnt still points at AdMob, the failure is taken as a skip and the
                // pending navigation proceeds now; otherwise the network intr_cnt now selects is
                // loaded.
                if (Global.getCustomAds().intr_cnt == 1) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }
                // Moves on from AdMob, preferring Facebook over StartApp. The second line acts
                // only if the first left the value at 1. Example: Facebook inactive and StartApp
                // active gives 1 → 3.
                Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                interstialBeforePageLoad();
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    // Intent Method For the Interstial Ads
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
     * Any earlier Facebook view is destroyed before a 50-high banner replaces it. On error it adds
     * one to the banner failure count and re-enters showBannerAd.
     */
    public void fbBannerAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(TextActivity.this, fb_banner_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        llAds.addView(fbBannerAdView);
        fbBannerAdView.loadAd();

        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                cntDefaultStartapp++;
                showBannerAd(llAds);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    /**
     * Uses the same fbBannerAdView field as the banner, so only one Facebook view is held at a
     * time; size and failure handling match the AdMob medium rectangle.
     */
    public void fbMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(TextActivity.this, fb_mrect_id, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        float scale = this.getResources().getDisplayMetrics().density;
        int pixel_height = (int) (250 * scale + 0.5f);
        int pixel_width = (int) (300 * scale + 0.5f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixel_width, pixel_height);

        llAds.addView(fbBannerAdView, params);

        fbBannerAdView.loadAd();

        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                cntDefaultStartappMRECT++;
                showMrectAd(llAds);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
    }

    /**
     * Works like the AdMob loader but for value 2. On error it moves on to AdMob first and then to
     * StartApp, and dismissing the ad starts the pending navigation.
     */
    public void loadFbInterstitial() {
        fbInterAd = new com.facebook.ads.InterstitialAd(TextActivity.this, fb_inter_id);
        fbInterAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (Global.getCustomAds().intr_cnt == 2) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }
                Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstialBeforePageLoad();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }
        });
        fbInterAd.loadAd();
    }

    /**
     * Loads a StartApp ad in automatic mode. On failure it moves intr_cnt from 3 to Facebook, or
     * else to AdMob, and loads that network; it does not start the pending navigation itself.
     */
    public void loadStartAppInterstitial() {
        startAppAd = new StartAppAd(TextActivity.this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;
                loadAllInterstital();
            }
        });
    }

    // Method For the Custom Ads(Multiple ads) For the Mrect,Banner Ads...
    public void startAppMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();

        com.startapp.android.publish.ads.banner.Mrec mrectBanner = new com.startapp.android.publish.ads.banner.Mrec(TextActivity.this, new com.startapp.android.publish.ads.banner.BannerListener() {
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

        float scale = this.getResources().getDisplayMetrics().density;
        int pixel_height = (int) (250 * scale + 0.5f);
        int pixel_width = (int) (300 * scale + 0.5f);

        llAds.addView(mrectBanner, new LinearLayout.LayoutParams(pixel_width, pixel_height));
    }

    /**
     * Shows a full-width StartApp banner when connected; its failure re-enters showBannerAd
     * without adding to the failure count.
     */
    public void startAppBanner(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                llAds.removeAllViews();
                banner = new Banner(TextActivity.this,
                        new BannerListener() {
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
                        }
                );
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llAds.addView(banner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the banner network by bnr_cnt: 1 for AdMob, 2 for Facebook, 3 for StartApp, each
     * only if that network is both enabled and active. For AdMob and Facebook a missing or empty
     * placement id skips the load, but the counter still advances. If no branch matches, nothing
     * is loaded and bnr_cnt is left unchanged.
     */
    public void showBannerAd(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                // Example with getFailed_request of 2: AdMob fails (count 1), Facebook is then
                // tried and fails (count 2), so the next call shows a StartApp banner and resets
                // the count to 0.
                if (cntDefaultStartapp < Global.adsBean.getFailed_request()) {
                    if (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) {
                        PlacementBean placementBeans = Global.controller.selectPlacementData(getResources().getString(R.string.admob_banner) + activityName);
                        if (placementBeans != null) {
                            if (!placementBeans.getPlacement_id().equalsIgnoreCase("")) {
                                admob_banner_id = placementBeans.getPlacement_id();
                                adMobBanner(llAds);
                            }
                        }
                        // Advances the rotation from 1 to Facebook, or else to StartApp. The other
                        // branches go from 2 to StartApp or AdMob, and from 3 to AdMob or
                        // Facebook, so the order cycles 1→2→3→1 and skips networks that are turned
                        // off.
                        Global.getCustomAds().bnr_cnt = (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().bnr_cnt;
                    } else if ((Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook())) {
                        PlacementBean placementBeans = Global.controller.selectPlacementData(getResources().getString(R.string.fb_banner) + activityName);
                        if (placementBeans != null) {
                            if (!placementBeans.getPlacement_id().equalsIgnoreCase("")) {
                                fb_banner_id = placementBeans.getPlacement_id();
                                fbBannerAds(llAds);
                            }
                        }

                        Global.getCustomAds().bnr_cnt = (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().bnr_cnt;
                    } else if ((Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp())) {
                        startAppBanner(llAds);

                        Global.getCustomAds().bnr_cnt = (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().bnr_cnt;
                    }
                } else {
                    startAppBanner(llAds);
                    cntDefaultStartapp = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only the interstitial selected by intr_cnt and leaves intr_cnt unchanged; advancing it
     * is left to the display and failure paths.
     */
    public void loadAllInterstital() {
        if (Global.adsBean.getIs_admob_inter() && Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getActive_admob()) {
            PlacementBean placementBeans = Global.controller.selectPlacementData(getResources().getString(R.string.admob_inter) + activityName);
            if (placementBeans != null) {
                if (!placementBeans.getPlacement_id().equalsIgnoreCase("")) {
                    admob_inter_id = placementBeans.getPlacement_id();
                    loadAdmobInterstitial();
                }
            }
        } else if (Global.adsBean.getIs_fb_inter() && Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getActive_facebook()) {
            PlacementBean placementBeans = Global.controller.selectPlacementData(getResources().getString(R.string.fb_inter) + activityName);
            if (placementBeans != null) {
                if (!placementBeans.getPlacement_id().equalsIgnoreCase("")) {
                    fb_inter_id = placementBeans.getPlacement_id();
                    loadFbInterstitial();
                }
            }
        } else if (Global.adsBean.getIs_startapp_inter() && Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getActive_startapp()) {
            loadStartAppInterstitial();

        }
    }

    /**
     * Automatic StartApp interstitials are turned off while a chosen interstitial is shown and
     * turned back on afterwards, so that two full-screen ads do not appear together. If the
     * selected ad is not loaded, nothing is shown, the counter still advances, and the pending
     * navigation is started at once.
     */
    public void Display_Interstial() {
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.disableAutoInterstitial();
        }

        // A loaded AdMob ad is shown, and its close callback navigates; if it is not loaded,
        // navigation happens now. The counter is then advanced as in the failure handler.
        if (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                interstialBeforePageLoad();
            }
            Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;
        } else if ((Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook())) {
            if (fbInterAd != null && fbInterAd.isAdLoaded()) {
                fbInterAd.show();
            } else {
                interstialBeforePageLoad();
            }
            Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;
        } else if ((Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp())) {
            // StartApp navigates only from adHidden; if it is not ready, or was never created,
            // navigation happens at once.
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

            Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt = (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;
        } else {
            // No enabled network matches intr_cnt, so the pending navigation runs directly.
            interstialBeforePageLoad();
        }

        // Preloads the interstitial for the network intr_cnt now points to, so the next display
        // has a chance of being ready.
        loadAllInterstital();

        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    // Async Task For the Wait the Interstial Ads Before it's load...
    private class WaitInter extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = new ProgressDialog(TextActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (this.dialog != null) {
                    this.dialog.setMessage(getResources().getString(R.string.msg_ads));
                    this.dialog.setCancelable(false);
                    this.dialog.show();
                }

                if ((mInterstitialAd != null && mInterstitialAd.isLoaded()) || (fbInterAd != null && fbInterAd.isAdLoaded()) || (startAppAd != null && startAppAd.isReady())) {

                } else {
                    loadAllInterstital();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The fixed one-second sleep is the only time a fresh load gets before
                // Display_Interstial checks readiness; a slower ad is skipped and navigation
                // proceeds.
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
                if (this.dialog != null) {
                    if (this.dialog.isShowing()) {
                        this.dialog.dismiss();
                    }
                }

                Display_Interstial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the navigation first, because every path below ends in interstialBeforePageLoad,
     * either directly or from an ad callback.
     */
    public void showInterstitialAd(final Intent mIntent, final int requestCode, final boolean flag) {
        try {
            pendingIntent = mIntent;
            this.requestCode = requestCode;
            this.flagFinish = flag;

            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {
                // At least one network must be both active and enabled for its interstitial before
                // the wait is started; otherwise navigation proceeds and Global.getAds is called
                // with the package name.
                if ((Global.adsBean.getActive_facebook() && Global.adsBean.getIs_fb_inter()) || (Global.adsBean.getActive_startapp() && Global.adsBean.getIs_startapp_inter()) || (Global.adsBean.getActive_admob() && Global.adsBean.getIs_admob_inter())) {
                    new WaitInter().execute();
                } else {
                    interstialBeforePageLoad();
                    Global.getAds(getPackageName());
                }
            } else {
                // Offline, or with no ad settings loaded, the navigation runs at once with no ad.
                interstialBeforePageLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like showBannerAd but uses mrct_cnt, the MRECT placement keys and
     * cntDefaultStartappMRECT. When the failure limit is reached, it resets the count and shows a
     * StartApp medium rectangle.
     */
    public void showMrectAd(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                if (cntDefaultStartappMRECT < Global.adsBean.getFailed_request()) {
                    if (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) {
                        PlacementBean placementBeans = Global.controller.selectPlacementData(getResources().getString(R.string.admob_mrect) + activityName);
                        if (placementBeans != null) {
                            if (!placementBeans.getPlacement_id().equalsIgnoreCase("")) {
                                admob_mrect_id = placementBeans.getPlacement_id();
                                adMobMrect(llAds);
                            }
                        }
                        Global.getCustomAds().mrct_cnt = (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().mrct_cnt;
                    } else if ((Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook())) {
                        PlacementBean placementBeans = Global.controller.selectPlacementData(getResources().getString(R.string.fb_mrect) + activityName);
                        if (placementBeans != null) {
                            if (!placementBeans.getPlacement_id().equalsIgnoreCase("")) {
                                fb_mrect_id = placementBeans.getPlacement_id();
                                fbMrectAds(llAds);
                            }
                        }
                        Global.getCustomAds().mrct_cnt = (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().mrct_cnt;
                    } else if ((Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp())) {
                        startAppMrectAds(llAds);

                        Global.getCustomAds().mrct_cnt = (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().mrct_cnt;
                    } else {
                        // If no medium-rectangle network matches mrct_cnt, the same container is
                        // filled through the banner rotation instead.
                        showBannerAd(llAds);
                    }
                } else {
                    cntDefaultStartappMRECT = 0;
                    startAppMrectAds(llAds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
