/*
 * Shows a saved frame image and lets the user send it to other apps, set it as wallpaper or delete
 * it, while filling an ad slot and running interstitial ads from three networks in turn. onCreate
 * reads the image name from the launching intent and resolves it under external storage. It then
 * loads the image into the preview and wires each button to an intent built around a FileProvider
 * content URI. showBannerAd and showMrectAd fill the ad container by picking AdMob, Facebook or
 * StartApp from the counters in Global.getCustomAds(), and each network's failure callback leads
 * back into them. Interstitials go through showInterstitialAd, WaitInter and Display_Interstial,
 * and interstialBeforePageLoad carries out the navigation stored in pendingIntent, requestCode and
 * flagFinish once an ad closes or cannot be shown.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.ion.Ion;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;

import utils.ConnectionDetector;
import utils.PlacementBean;

public class ShareActivity extends Activity {

    /**
     * Static, so the resolved path is shared by every instance and outlives any one activity. Each
     * click listener reads it again when tapped, and it is null when the launching intent had no
     * ImagePath extra.
     */
    static String FilePath;
    ImageView imgPreview;
    /**
     * Text sent as EXTRA_TEXT with every share. It is built once in onCreate and read by all the
     * share listeners.
     */
    String CaptionText;
    ConnectionDetector connectionDetector = null;
    /**
     * Set to the simple class name and appended to every placement key, so the placement lookups
     * are specific to this screen.
     */
    String activityName = "";

    private StartAppAd startAppAd = null;
    private Banner banner = null;
    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;

    /**
     * Placement ids are copied here from a PlacementBean just before the matching load method
     * runs, because the load methods read these fields instead of taking parameters.
     */
    String admob_banner_id, admob_inter_id, admob_native_id, admob_mrect_id;
    private com.facebook.ads.AdView fbBannerAdView = null;
    private com.facebook.ads.InterstitialAd fbInterAd = null;

    String fb_banner_id, fb_inter_id, fb_native_id, fb_mrect_id;
    /**
     * Pending navigation. A requestCode above zero means startActivityForResult, and flagFinish
     * means finish this screen afterwards; interstialBeforePageLoad consumes and clears them.
     */
    Intent pendingIntent = null;
    int requestCode = 0;
    Boolean flagFinish = false;
    /**
     * Counts AdMob and Facebook banner failures. When it reaches getFailed_request(), showBannerAd
     * switches to a StartApp banner and resets the count to zero.
     */
    int cntDefaultStartapp = 0;
    /**
     * Threshold counter for the MREC slot. showMrectAd compares it with the same
     * getFailed_request() limit and resets it when the StartApp MREC is chosen.
     */
    int cntDefaultStartappMRECT = 0;


    /**
     * Sets up the screen in a fixed order: ad slot, image path, caption, then button listeners.
     * Everything sits in one try, so an exception part way through is printed and leaves the
     * remaining steps undone.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            connectionDetector = new ConnectionDetector(this);
            setContentView(R.layout.activity_share);
            activityName = ShareActivity.class.getSimpleName();
            LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
            // showBannerAd reads Global.adsBean without a null check, so the banner is only
            // requested when settings exist and the device is online.
            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {
                showBannerAd(llAds);
            }

            imgPreview = (ImageView) findViewById(R.id.imgImage);
            // The layout holds a pager as well as a single image view. This screen hides the pager
            // and uses only imgImage.
            findViewById(R.id.pager).setVisibility(View.GONE);
            imgPreview.setVisibility(View.VISIBLE);
            // A missing extra leaves FilePath null, which skips image loading and every button
            // listener below, including the rate link.
            if (getIntent().hasExtra("ImagePath")) {
                FilePath = getIntent().getStringExtra("ImagePath");
            } else {
                FilePath = null;
            }

            if (Global.adsBean != null) {

                // Uses the short link from the ad settings when it is present. When it is null, or
                // when there are no settings at all, the caption falls back to the store listing
                // URL built from this app's package name.
                String TinyUrl = Global.adsBean.getTiny_url();

                if (TinyUrl != null) {
                    CaptionText = "Made with #" + getResources().getString(R.string.app_name) + " android app. " +
                            "\n Download now " + TinyUrl;
                } else {
                    CaptionText = "Made with #" + getResources().getString(R.string.app_name) + " android app. " +
                            "\n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
                }
            } else {
                CaptionText = "Made with #" + getResources().getString(R.string.app_name) + " android app. " +
                        "\n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
            }
            if (FilePath != null) {
                // Turns the bare name from the intent into a full path: the external storage root,
                // then the app_file_path string, then a slash and the name. For example, the name
                // a.jpg becomes <root><app_file_path>/a.jpg.
                FilePath = Environment.getExternalStorageDirectory() + getResources().getString(R.string.app_file_path) + "/" + FilePath;
                ShowImage();
                findViewById(R.id.imgWp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share handlers all follow one pattern. Each wraps the file in a
                        // content URI from the FileProvider whose authority is the package name
                        // plus .provider, attaches it as EXTRA_STREAM with the caption, and grants
                        // read permission so the receiving app can open it.
                        File photoFile = new File(FilePath);
                        Uri myUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        // setPackage limits the intent to that one app. Any
                        // ActivityNotFoundException from the launch becomes a toast naming it.
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, CaptionText);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            // Request code 11 is shared by every chooser on this screen, and
                            // onActivityResult passes it only to the superclass.
                            // A chooser opens even when no app takes the intent, so a
                            // missing app is looked for first.
                            if (shareIntent.resolveActivity(getPackageManager()) == null) {
                                throw new android.content.ActivityNotFoundException();
                            }
                            startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(ShareActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                findViewById(R.id.imgFb).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File photoFile = new File(FilePath);
                        Uri myUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.facebook.katana");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, CaptionText);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            if (shareIntent.resolveActivity(getPackageManager()) == null) {
                                throw new android.content.ActivityNotFoundException();
                            }
                            startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(ShareActivity.this, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                findViewById(R.id.imgIg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File photoFile = new File(FilePath);
                        Uri myUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, CaptionText);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            if (shareIntent.resolveActivity(getPackageManager()) == null) {
                                throw new android.content.ActivityNotFoundException();
                            }
                            startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(ShareActivity.this, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Generic share: no package is set, so the chooser lists every app that accepts an
                // image.
                findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File photoFile = new File(FilePath);
                        Uri myUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, CaptionText);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivityForResult(Intent.createChooser(shareIntent, "Share Via"), 11);
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(ShareActivity.this, "Failed to share", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                findViewById(R.id.imgSetWall).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outer catch covers failures in building the URI, such as a path
                        // outside the provider's configured roots, and shows the generic error
                        // message.
                        try {
                            File photoFile = new File(FilePath);
                            Uri picUri = FileProvider.getUriForFile(ShareActivity.this, getApplicationContext().getPackageName() + ".provider", photoFile);
                            // With ACTION_ATTACH_DATA and the URI as data, the system offers apps
                            // that can use the image, such as a wallpaper or contact photo setter.
                            // The URI is also put in EXTRA_STREAM and a mimeType extra for
                            // receivers that read those.
                            Intent setwallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
                            setwallpaper.setType("image/*");
                            setwallpaper.addCategory(Intent.CATEGORY_DEFAULT);
                            setwallpaper.setDataAndType(picUri, "image/*");
                            setwallpaper.putExtra(Intent.EXTRA_STREAM, picUri);
                            setwallpaper.putExtra("mimeType", "image/*");
                            setwallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivityForResult(Intent.createChooser(setwallpaper, "Set as"), 11);
                            } catch (android.content.ActivityNotFoundException e) {
                                Toast.makeText(ShareActivity.this, "Failed to take action.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                findViewById(R.id.imgDel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion needs confirmation. The dialog is not cancelable, so the user
                        // must press one of its two buttons.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShareActivity.this);
                        alertDialog.setTitle(getResources().getString(R.string.title_confirm));
                        alertDialog.setMessage(getResources().getString(R.string.msg_sure_delete));
                        // The positive button carries the cancel label and only dismisses. The OK
                        // label sits on the negative button, which is the one that deletes.
                        alertDialog.setPositiveButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.setNegativeButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    // File.delete reports failure by returning false rather than
                                    // by throwing; then the error is shown and the screen stays.
                                    if (!new File(FilePath).delete()) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    dialogInterface.dismiss();
                                    // Scanning the now-missing path lets the media store update
                                    // its entry for it. The completion callback is empty.
                                    MediaScannerConnection.scanFile(ShareActivity.this, new String[]{new File(FilePath).toString()},
                                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {

                                                }
                                            });
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();
                                    Intent returnIntent = new Intent();
                                    // RESULT_OK tells the calling screen that the image was
                                    // removed before this one closes.
                                    setResult(RESULT_OK, returnIntent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                });
                // The rate link is wired inside the FilePath check, so it only responds when an
                // image path was supplied.
                findViewById(R.id.txtRate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RateUs();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results from the share and set-as choosers (code 11) arrive here and go only to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Loads the image asynchronously through Ion, showing the logo while loading and the error
     * drawable if loading fails. Nothing is requested when the file does not exist, which leaves
     * the view as the layout set it.
     */
    private void ShowImage() {
        try {
            File file = new File(FilePath);
            if (file.exists()) {
                Ion.with((ImageView) findViewById(R.id.imgImage)).placeholder(R.drawable.logo).
                        error(R.drawable.error_img).load(file.getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app's market scheme first. When no activity handles it, it opens the same
     * listing over the web.
     */
    private void RateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Pauses the AdMob view and the StartApp ad before the superclass pause. The Facebook views
     * get no pause call here.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();
    }


    /**
     * Mirror of onPause: the superclass resumes first, then the ad objects.
     */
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

    /**
     * Releases the ad objects this screen created before the superclass teardown. The Facebook
     * references are nulled afterward, while mAdView is destroyed but keeps its reference.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Fills llAds with a single AdMob medium rectangle sized 300 by 250 dp. The container is
     * cleared first, so when this runs after another network failed, only one ad occupies the
     * slot.
     */
    public void adMobMrect(final LinearLayout llAds) {
        llAds.removeAllViews();
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(admob_mrect_id);
        AdRequest adRequest;
        // With non-personalized consent the request carries the adapter extras bundle from Global.
        // Both forms of the request register the test device id from resources.
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        }
        // Converts dp to pixels with rounding. At density 2.0, 300*2+0.5 = 600.5 truncates to 600
        // px wide, and 250 gives 500 px tall; at density 1.5 the sizes become 450 by 375.
        float scale = getResources().getDisplayMetrics().density;
        int pixel_width = (int) (300.0f * scale + 0.5f);
        int pixel_height = (int) (250.0f * scale + 0.5f);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(pixel_width, pixel_height);
        llAds.addView(mAdView, adParams);
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure hands the slot back to showMrectAd, which has already moved mrct_cnt
                // on to the next enabled network.
                cntDefaultStartappMRECT++;
                showMrectAd(llAds);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Fills llAds with an AdMob smart banner added with default layout params, unlike the MREC,
     * which is given fixed pixel sizes.
     */
    public void adMobBanner(final LinearLayout llAds) {
        llAds.removeAllViews();
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(admob_banner_id);
        llAds.addView(mAdView);
        AdRequest adRequest;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        }
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failure is counted before the retry, so repeated AdMob and Facebook failures
                // eventually push showBannerAd into its StartApp branch. With getFailed_request()
                // of 2, the second failure brings the count to 2, and the next call shows StartApp
                // and resets the count to 0.
                cntDefaultStartapp++;
                showBannerAd(llAds);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Creates and loads a fresh AdMob interstitial on each call, replacing mInterstitialAd.
     * Display_Interstial shows it later, once isLoaded() is true.
     */
    public void loadAdmobInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admob_inter_id);
        AdRequest adRequest;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        }
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // If it was AdMob's turn, there is nothing to show, so the pending navigation runs
                // now; otherwise the turn already belongs to another network, and its load starts.
                // Afterwards intr_cnt moves from 1 to Facebook (2) if enabled, else to StartApp
                // (3), else stays 1.
                if (Global.getCustomAds().intr_cnt == 1) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }

                //CUSTOM AD
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad resumes the navigation that showInterstitialAd stored.
                interstialBeforePageLoad();
            }
        });
    }

    /**
     * Runs the stored navigation. A positive requestCode uses startActivityForResult; otherwise
     * startActivity is used, followed by finish() when flagFinish is set. pendingIntent and
     * requestCode are cleared after the launch so a later callback does not start the same intent
     * again, and with no stored intent only the finish request is honoured.
     */
    public void interstialBeforePageLoad() {
        if (pendingIntent != null) {
            // A positive requestCode takes precedence, and flagFinish is neither consulted nor
            // cleared on this branch.
            if (requestCode > 0) {
                startActivityForResult(pendingIntent, requestCode);
                pendingIntent = null;
                requestCode = 0;
            } else {
                if (flagFinish) {
                    startActivity(pendingIntent);
                    pendingIntent = null;
                    requestCode = 0;
                    flagFinish = false;
                    finish();
                } else {
                    startActivity(pendingIntent);
                    pendingIntent = null;
                    requestCode = 0;
                    flagFinish = false;
                }
            }
        } else {
            if (flagFinish) {
                finish();
            }
        }
    }

    /**
     * Facebook banner 50 dp high, kept in fbBannerAdView so that onDestroy can release it.
     */
    public void fbBannerAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(this, fb_banner_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        llAds.addView(fbBannerAdView);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Same failure counting as the AdMob banner, sharing cntDefaultStartapp.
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
     * Facebook 250 dp rectangle, stored in the same fbBannerAdView field as the banner, so
     * onDestroy releases whichever was created last. The sizes use the same dp-to-pixel rounding
     * as adMobMrect.
     */
    public void fbMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(this, fb_mrect_id, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        float scale = getResources().getDisplayMetrics().density;
        int pixel_width = (int) (300.0f * scale + 0.5f);
        int pixel_height = (int) (250.0f * scale + 0.5f);
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(pixel_width, pixel_height);
        llAds.addView(fbBannerAdView, adParams);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Falls back through showMrectAd, like the AdMob MREC failure path, counting the
                // failure.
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

    /**
     * The listener is attached before loadAd, so callbacks from this load reach it; a dismissed ad
     * runs the pending navigation.
     */
    public void loadFbInterstitial() {
        fbInterAd = new com.facebook.ads.InterstitialAd(this, fb_inter_id);
        fbInterAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstialBeforePageLoad();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Same pattern as the AdMob interstitial failure, for turn 2. The pending
                // navigation runs if it was Facebook's turn; otherwise the current turn's load
                // starts. Then intr_cnt moves from 2 to AdMob (1) if enabled, else to StartApp
                // (3).
                if (Global.getCustomAds().intr_cnt == 2) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }

                //CUSTOM AD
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
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbInterAd.loadAd();
    }

    /**
     * Loads a StartApp interstitial in automatic mode. Success needs no action because
     * Display_Interstial checks isReady(), and the close callback is supplied at show time
     * instead.
     */
    public void loadStartAppInterstitial() {
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

                //CUSTOM AD
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
                // On failure intr_cnt leaves 3 for Facebook (2) first, then AdMob (1), and
                // loadAllInterstital starts a load for whichever turn results.
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
                loadAllInterstital();
            }
        });
    }

    /**
     * Adds a StartApp MREC at the fixed 300 by 250 dp size without keeping a reference to it. A
     * failure goes back to showMrectAd.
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
        float scale = getResources().getDisplayMetrics().density;
        int pixel_width = (int) (300.0f * scale + 0.5f);
        int pixel_height = (int) (250.0f * scale + 0.5f);
        llAds.addView(mrec, new LinearLayout.LayoutParams(pixel_width, pixel_height));
    }

    /**
     * Adds a StartApp banner stretched to the container width, after clearing it. This only
     * happens while a connection is reported.
     */
    public void startAppBanner(final LinearLayout LL) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                LL.removeAllViews();
                banner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        // Failure re-enters showBannerAd, which picks by bnr_cnt. This failure
                        // does not add to cntDefaultStartapp.
                        showBannerAd(LL);
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LL.addView(banner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //SHOW BANNER AD START SHARE

    public void showBannerAd(final LinearLayout llAds) {
        // Picks one banner network per call. Once cntDefaultStartapp reaches getFailed_request(),
        // a StartApp banner is used and the count restarts. Otherwise bnr_cnt picks AdMob (1),
        // Facebook (2) or StartApp (3), but only if that network is both flagged for banners and
        // active; if neither holds, the container is left as it is.
        try {
            if (connectionDetector.isConnectingToInternet()) {
                if (cntDefaultStartapp >= Global.adsBean.getFailed_request()) {
                    startAppBanner(llAds);
                    cntDefaultStartapp = 0;
                } else {

                    //FOR ADMOB
                    if (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) {
                        // The placement key is the admob_banner resource string joined with
                        // activityName, and a null or empty id skips the load while bnr_cnt still
                        // advances. It moves from 1 to 2 when Facebook banners are enabled, else
                        // to 3 for StartApp, else stays 1. The second assignment cannot undo the
                        // first because it only matches a value still at 1.
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_banner) + activityName);

                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            admob_banner_id = bean.getPlacement_id();
                            adMobBanner(llAds);
                        }

                        //CUSTOM AD FOR FACEBOOK
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt;
                        //CUSTOM AD FOR STARTAPP
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt;
                    }
                    //FOR FACEBOOK
                    else if (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) {
                        // Same lookup with the fb_banner key. From 2 the rotation prefers StartApp
                        // (3), then AdMob (1).
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_banner) + activityName);
                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            fb_banner_id = bean.getPlacement_id();
                            fbBannerAds(llAds);
                        }
                        //CUSTOM AD FOR STARTAPP
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt;
                        //CUSTOM AD FOR ADMOB
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt;
                    }
                    //FOR STARTAPP
                    else if (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) {
                        // StartApp needs no placement lookup. From 3 the rotation prefers AdMob
                        // (1), then Facebook (2).
                        startAppBanner(llAds);
                        //CUSTOM AD FOR ADMOB
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt;
                        //CUSTOM AD FOR FACEBOOK
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //SHOW BANNER AD END SHARE

    //LOAD ALL INTERSTITIAL START SHARE
    public void loadAllInterstital() {
        // Starts loading the interstitial for the network whose turn intr_cnt names, which must be
        // flagged and active. AdMob and Facebook also need a non-empty placement id looked up with
        // activityName. At most one network loads per call.
        if (Global.adsBean.getIs_admob_inter() && Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getActive_admob()) {
            PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_inter) + activityName);
            if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                admob_inter_id = bean.getPlacement_id();
                loadAdmobInterstitial();
            }
        } else if (Global.adsBean.getIs_fb_inter() && Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getActive_facebook()) {
            PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_inter) + activityName);
            if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                fb_inter_id = bean.getPlacement_id();
                loadFbInterstitial();
            }
        } else if (Global.adsBean.getIs_startapp_inter() && Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getActive_startapp()) {
            loadStartAppInterstitial();
        }
    }
    //LOAD ALL INTERSTITIAL END SHARE

    //DISPLAY INTERSTITIAL START SHARE
    public void Display_Interstial() {
        // When auto interstitials are configured, StartApp's automatic ones are turned off for the
        // duration of this method and turned back on at its end.
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.disableAutoInterstitial();
        }
        // Shows the current turn's ad only if it has finished loading, then advances intr_cnt in
        // the same order as the banner rotation. The ad's close callback later runs the pending
        // navigation; with no ad ready it runs at once.
        if (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                interstialBeforePageLoad();
            }
            //CUSTOM AD FOR FACEBOOK
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
            //CUSTOM AD FOR STARTAPP
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;

        } else if (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) {
            if (fbInterAd != null && fbInterAd.isAdLoaded()) {
                fbInterAd.show();
            } else {
                interstialBeforePageLoad();
            }
            //CUSTOM AD FOR STARTAPP
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;
            //CUSTOM AD FOR ADMOB
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
        } else if (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) {
            if (startAppAd != null && startAppAd.isReady()) {
                // StartApp's hide callback takes the place of the close listeners the other
                // networks attach at load time.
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
            //CUSTOM AD FOR ADMOB
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
            //CUSTOM AD FOR FACEBOOK
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
        } else {
            // No eligible network for this turn, so no close callback will arrive; the code goes
            // straight to the stored intent or to finish.
            interstialBeforePageLoad();
        }
        // Preloads the next interstitial using intr_cnt after the rotation above, so the following
        // call has an ad ready.
        loadAllInterstital();

        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    /**
     * Entry point for navigating behind an interstitial. The intent, request code and finish flag
     * are stored first because the ad callbacks read them later. When offline or without ad
     * settings, navigation runs immediately and no dialog appears.
     */
    public void showInterstitialAd(Intent intent, int requestCode, boolean flagFinish) {
        try {
            pendingIntent = intent;
            this.requestCode = requestCode;
            this.flagFinish = flagFinish;
            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {
                // One network that is both active and flagged for interstitials is enough to go
                // through WaitInter.
                if ((Global.adsBean.getActive_facebook() && Global.adsBean.getIs_fb_inter()) || (Global.adsBean.getActive_startapp() && Global.adsBean.getIs_startapp_inter()) || (Global.adsBean.getActive_admob() && Global.adsBean.getIs_admob_inter())) {
                    new WaitInter().execute();
                } else {
                    // No network is eligible: navigation runs first, then Global.getAds is called
                    // with the package name.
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
     * MREC counterpart of showBannerAd, using mrct_cnt, the *_mrect flags and keys, and the same
     * rotation order. Unlike the banner, a turn whose network is disabled falls back to
     * showBannerAd in the same container.
     */
    public void showMrectAd(final LinearLayout llAds) {
        try {

            if (connectionDetector.isConnectingToInternet()) {
                // When cntDefaultStartappMRECT has reached getFailed_request(), the counter is
                // reset and the StartApp MREC is drawn.
                if (cntDefaultStartappMRECT >= Global.adsBean.getFailed_request()) {
                    cntDefaultStartappMRECT = 0;
                    //startapp mrect drawing here
                    startAppMrectAds(llAds);

                } else {

                    //FOR ADMOB
                    if (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) {
                        // A null or empty placement skips the load, but mrct_cnt still advances to
                        // Facebook (2) or StartApp (3).
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_mrect) + activityName);
                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            admob_mrect_id = bean.getPlacement_id();
                            adMobMrect(llAds);
                        }
                        //CUSTOM AD FOR FACEBOOK
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt;
                        //CUSTOM AD FOR STARTAPP
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt;
                    }
                    //FOR FACEBOOK
                    else if (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) {
                        // Same lookup with the fb_mrect key. From 2 the rotation prefers StartApp
                        // (3), then AdMob (1).
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_mrect) + activityName);
                        if (bean != null && !bean.getPlacement_id().equalsIgnoreCase("")) {
                            fb_mrect_id = bean.getPlacement_id();
                            fbMrectAds(llAds);
                        }
                        //CUSTOM AD FOR STARTAPP
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt;
                        //CUSTOM AD FOR ADMOB
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt;
                    }
                    //FOR STARTAPP
                    else if (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) {
                        // From 3 the rotation prefers AdMob (1), then Facebook (2).
                        startAppMrectAds(llAds);
                        //CUSTOM AD FOR ADMOB
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt;
                        //CUSTOM AD FOR FACEBOOK
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt;
                    } else
                        showBannerAd(llAds);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a non-cancelable progress dialog for about one second, giving an interstitial time to
     * load, then calls Display_Interstial on the main thread.
     */
    private class WaitInter extends AsyncTask<Void, Void, Void> {
        /**
         * Created along with the task, shown in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog dialog = new ProgressDialog(ShareActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (dialog != null) {
                    dialog.setMessage(getResources().getString(R.string.msg_ads));
                    dialog.setCancelable(false);
                    dialog.show();
                }

                // The empty branches mean a new load starts only when none of the three networks
                // holds a ready ad.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                } else if (fbInterAd != null && fbInterAd.isAdLoaded()) {
                } else if (startAppAd != null && startAppAd.isReady()) {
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
                // The wait runs off the main thread so the dialog keeps drawing. It is a fixed
                // delay, not a wait for the load to finish.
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
                // Dismisses the dialog only if it is still showing, then hands over to
                // Display_Interstial, which shows an ad if one is ready for the current turn.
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
