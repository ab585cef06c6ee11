/*
 * Shows the saved images from ViewFilesActivity.itemList in a swipeable pager, starting at the
 * index passed as the "pos" extra. Its buttons act on the image under the pager: set it as
 * something, delete it, share it to one app or any app, or open the store page. It also fills the
 * llAds container with banner or medium-rectangle ads and preloads interstitials, rotating among
 * AdMob (1), Facebook (2) and StartApp (3) through the shared counters bnr_cnt, mrct_cnt and
 * intr_cnt in Global.getCustomAds(). An action that waits behind an interstitial is stored by
 * showInterstitialAd, shown after WaitInter's one-second pause by Display_Interstial, and run by
 * interstialBeforePageLoad once the ad closes, fails or is not ready.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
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
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.util.ArrayList;

import utils.ConnectionDetector;
import utils.PlacementBean;

@SuppressWarnings("ResultOfMethodCallIgnored") public class DoneActivity extends Activity {
    ViewPager myPager;

    int height, width;
    Integer Current;
    /**
     * Created in onCreate and read by every ad method and by the delete handler, so none of them
     * can run before onCreate has reached that point.
     */
    ConnectionDetector connectionDetector = null;
    /**
     * Index of the first page to show, read from the "pos" extra; the page listener below also
     * overwrites it while swiping.
     */
    private int pos = 0;
    /**
     * Last position reported by onPageScrolled; nothing else in this class reads it.
     */
    private int currentPos = 0;
    /**
     * Appended to the resource-string prefixes to form the placement keys looked up in
     * Global.controller, so each ad placement is chosen per screen, for example the admob_banner
     * string followed by "DoneActivity".
     */
    String activityName = "";

    private StartAppAd startAppAd = null;
    private Banner banner = null;
    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;

    private com.facebook.ads.AdView fbBannerAdView = null;
    private com.facebook.ads.InterstitialAd fbInterAd = null;

    /**
     * Placement ids copied from Global.controller.selectPlacementData just before the matching
     * load method reads them; each stays null until its network is first chosen.
     */
    String admob_native_id, admob_banner_id, admob_inter_id, admob_mrect_id;
    String fb_native_id, fb_banner_id, fb_inter_id, fb_mrect_id;
    Bundle bundle;

    /**
     * Deferred action held while an interstitial shows. showInterstitialAd sets these three fields
     * together, and interstialBeforePageLoad reads them and clears them after running the action.
     */
    Intent pendingIntent = null;
    int requestCode = 0;
    Boolean flagFinish = false;

    /**
     * Consecutive banner failures from AdMob and Facebook. When the count reaches
     * adsBean.getFailed_request(), showBannerAd goes straight to a StartApp banner and resets it
     * to 0. Example: with a limit of 3, the first two failures keep rotating and the third brings
     * StartApp.
     */
    int cntDefaultStartapp = 0;
    /**
     * Same failure count for medium rectangles, checked and reset by showMrectAd.
     */
    int cntDefaultStartappMRECT = 0;

    /**
     * Text sent with every share intent below.
     */
    String CaptionText;

    @Override @SuppressLint("ClickableViewAccessibility") protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_share);
            activityName = DoneActivity.class.getSimpleName();

            LinearLayout llAds = findViewById(R.id.llAds);

            myPager = findViewById(R.id.pager);
            findViewById(R.id.imgImage).setVisibility(View.GONE);
            myPager.setVisibility(View.VISIBLE);

            // The caption uses the short link from the loaded ad config when one exists.
            // Otherwise, including when no config is loaded, it uses a store link built from this
            // app's package name.
            if (Global.adsBean != null) {
                String tinyUrl = Global.adsBean.getTiny_url();
                if (tinyUrl != null) {
                    CaptionText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n Download now " + tinyUrl;
                } else {
                    CaptionText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n " + "Download now https://play.google.com/store/apps/details?id=" + getPackageName();
                }
            } else {
                CaptionText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n " + "Download now https://play.google.com/store/apps/details?id=" + getPackageName();
            }

            // If the activity was started without extras, getExtras returns null and the outer
            // catch takes the exception, so the pager adapter, the ads and every button listener
            // below are never set up.
            bundle = getIntent().getExtras();
            pos = bundle.getInt("pos");

            // The adapter and every button index the same static list by the pager's current item,
            // so each action applies to the file that is on screen.
            ViewPagerAdapter mAdapter = new ViewPagerAdapter(DoneActivity.this, ViewFilesActivity.itemList);
            myPager.setAdapter(mAdapter);
            myPager.setCurrentItem(pos);

            // height and width get the screen size in pixels; nothing else in this class reads
            // them.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;

            connectionDetector = new ConnectionDetector(DoneActivity.this);

            // Ads are requested only when online and with the loaded ad config.
            if (connectionDetector.isConnectingToInternet()) {
                if (Global.adsBean != null) {
                    showBannerAd(llAds);
                    loadAllInterstital();
                }
            }

            // Returning false leaves the event unconsumed, so the pager still handles the touch
            // and swipes normally.
            myPager.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:

                            break;
                    }
                    return false;
                }
            });

            // onPageScrolled records each pixel offset of a drag in comp_ary. Once
            // onPageScrollStateChanged has flagged a settle, it compares the third sample with the
            // latest to tell the swipe direction, then clears the flag and the samples. Any
            // exception, for example fewer than three samples, is swallowed.
            myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private boolean scrollStarted = true;
                private boolean checkDirection = false;
                ArrayList<Integer> comp_ary = new ArrayList<>();

                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    comp_ary.add(positionOffsetPixels);
                    currentPos = position;

                    try {

                        if (checkDirection) {
                            if (comp_ary.get(2) < comp_ary.get(comp_ary.size() - 1)) {
                                pos = myPager.getCurrentItem();
                                myPager.setCurrentItem(pos++);
                            } else if (comp_ary.get(2) > comp_ary.get(comp_ary.size() - 1)) {
                                pos = myPager.getCurrentItem();
                                myPager.setCurrentItem(pos--);
                            }
                            checkDirection = false;
                            comp_ary = new ArrayList<>();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override public void onPageSelected(int pos) {
                }

                // A SETTLING state right after any other state arms the direction check. Example:
                // DRAGGING sets scrollStarted to false, SETTLING then sets both flags to true, and
                // the next onPageScrolled compares samples. Every other transition only clears
                // scrollStarted.
                @Override public void onPageScrollStateChanged(int state) {
                    if (!scrollStarted && state == ViewPager.SCROLL_STATE_SETTLING) {
                        scrollStarted = true;
                        checkDirection = true;
                    } else {
                        scrollStarted = false;
                    }
                }
            });

            findViewById(R.id.imgSetWall).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {

                        // Current is written by each action, but nothing in this class reads it.
                        Current = myPager.getCurrentItem();
                        File file = new File(ViewFilesActivity.itemList.get(myPager.getCurrentItem()));

                        // The authority must match a FileProvider declared with this package name
                        // plus ".provider". Otherwise getUriForFile throws
                        // IllegalArgumentException, which the outer catch here turns into the
                        // error toast.
                        final Uri imageUri = FileProvider.getUriForFile(DoneActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                        // ACTION_ATTACH_DATA offers the image to apps that can use it as
                        // something, such as a wallpaper or a contact photo. The chooser's result
                        // comes back to onActivityResult under request code 11.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Restrict container to images
                        intent.setDataAndType(imageUri, "image/*");
                        // Reference to item you're attaching
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.putExtra("mimeType", "image/*");
                        // The read grant lets the chosen app open the content URI. Without it, the
                        // receiver cannot read a file that only this app's provider can serve.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivityForResult(Intent.createChooser(intent, "Set as"), 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(DoneActivity.this, "Failed to take action.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The confirm dialog's positive button, labelled cancel, only dismisses. Its negative
            // button, labelled ok, does the delete. setCancelable(false) means back or an outside
            // tap cannot close it.
            findViewById(R.id.imgDel).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DoneActivity.this);
                    //set title for alert dialog
                    builder.setTitle(getResources().getString(R.string.title_confirm));
                    //set message for alert dialog
                    builder.setMessage(getResources().getString(R.string.msg_sure_delete));

                    //performing cancel action
                    builder.setPositiveButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    //performing ok action
                    builder.setNegativeButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override public void onClick(final DialogInterface dialogInterface, int i) {
                            try {
                                Current = myPager.getCurrentItem();
                                String path = ViewFilesActivity.itemList.get(myPager.getCurrentItem());
                                File file = new File(path);
                                // When the file cannot be deleted, the handler shows the error
                                // toast and stops, so no scan, no result and no close take place.
                                if (!file.delete()) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                dialogInterface.dismiss();
                                // The media scan of the now-missing path lets the system media
                                // index drop its entry. The completion callback is empty.
                                MediaScannerConnection.scanFile(DoneActivity.this, new String[]{new File(path).toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();

                                Intent returnIntent = new Intent();
                                // RESULT_OK is set before either way of closing below, so the
                                // activity that started this one for a result receives it.
                                setResult(Activity.RESULT_OK, returnIntent);

                                // Online, the screen closes through the interstitial flow with no
                                // pending intent and flagFinish true: it finishes once the ad
                                // closes, or at once if no ad is ready. Offline, it finishes
                                // directly.
                                if (connectionDetector.isConnectingToInternet()) {
                                    showInterstitialAd(null, 0, true);
                                } else {
                                    finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    //display dialog
                    builder.setCancelable(false);
                    builder.show();
                }
            });

            findViewById(R.id.txtRate).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    RateUs();
                }
            });

            findViewById(R.id.imgFb).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The same flow serves this and the two other single-app share buttons: a
                    // content URI for the current file, an ACTION_SEND limited by setPackage to
                    // one app, the caption as text, and a read grant.
                    Current = myPager.getCurrentItem();

                    File file = new File(ViewFilesActivity.itemList.get(myPager.getCurrentItem()));

                    final Uri imageUri = FileProvider.getUriForFile(DoneActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                    Intent iShare = new Intent(Intent.ACTION_SEND);
                    iShare.setType("image/*");
                    iShare.setPackage("com.facebook.katana");
                    iShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                    iShare.putExtra(Intent.EXTRA_TEXT, CaptionText);
                    iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // A package-limited intent with no match returns null here. Throwing sends
                        // that case into the same catch as a launch failure, which shows the
                        // not-installed toast.
                        if (iShare.resolveActivity(getPackageManager()) == null) {
                            throw new ActivityNotFoundException();
                        }
                        startActivityForResult(Intent.createChooser(iShare, "Share Via"), 11);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DoneActivity.this, "Facebook have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            findViewById(R.id.imgIg).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Same flow as the Facebook button, limited to the Instagram package.
                    Current = myPager.getCurrentItem();

                    File file = new File(ViewFilesActivity.itemList.get(myPager.getCurrentItem()));

                    final Uri imageUri = FileProvider.getUriForFile(DoneActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                    Intent iShare = new Intent(Intent.ACTION_SEND);
                    iShare.setType("image/*");
                    iShare.setPackage("com.instagram.android");
                    iShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                    iShare.putExtra(Intent.EXTRA_TEXT, CaptionText);
                    iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        if (iShare.resolveActivity(getPackageManager()) == null) {
                            throw new ActivityNotFoundException();
                        }
                        startActivityForResult(Intent.createChooser(iShare, "Share Via"), 11);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DoneActivity.this, "Instagram have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            findViewById(R.id.imgWp).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Same flow as the Facebook button, limited to the WhatsApp package.
                    Current = myPager.getCurrentItem();

                    File file = new File(ViewFilesActivity.itemList.get(myPager.getCurrentItem()));

                    final Uri imageUri = FileProvider.getUriForFile(DoneActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                    Intent iShare = new Intent(Intent.ACTION_SEND);
                    iShare.setType("image/*");
                    iShare.setPackage("com.whatsapp");
                    iShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                    iShare.putExtra(Intent.EXTRA_TEXT, CaptionText);
                    iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // A chooser opens even when no app takes the intent, so a
                        // missing app is looked for first.
                        if (iShare.resolveActivity(getPackageManager()) == null) {
                            throw new ActivityNotFoundException();
                        }
                        startActivityForResult(Intent.createChooser(iShare, "Share Via"), 11);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(DoneActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Generic share: no package is set, so the chooser lists every app that takes an image
            // send. The subject carries the app name, and any other failure is only logged.
            findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        Current = myPager.getCurrentItem();
                        File file = new File(ViewFilesActivity.itemList.get(myPager.getCurrentItem()));

                        final Uri imageUri = FileProvider.getUriForFile(DoneActivity.this, getApplicationContext().getPackageName() + ".provider", file);

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.putExtra(Intent.EXTRA_TEXT, CaptionText);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivityForResult(Intent.createChooser(intent, "Share Via"), 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(DoneActivity.this, "Failed to Share", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The market: scheme opens a store app. When no app handles it, the ActivityNotFoundException
     * sends the user to the web page instead. If that has no handler either, the exception is not
     * caught here.
     */
    private void RateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Results for request code 11 from the set-as and share choosers arrive here and are only
     * passed to super.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The AdMob view and the StartApp ad get the activity's pause and resume, so they follow the
     * screen's visibility. Each is null-checked because it exists only after its network was
     * chosen.
     */
    @Override public void onPause() {
        if (mAdView != null)
            mAdView.pause();
        if (startAppAd != null)
            startAppAd.onPause();
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        if (mAdView != null)
            mAdView.resume();
        if (startAppAd != null)
            startAppAd.onResume();
    }

    /**
     * Releases the AdMob view and both Facebook ad objects. The Facebook fields are nulled so
     * later checks do not touch destroyed objects.
     */
    @Override public void onDestroy() {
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
     * Loads an AdMob 300x250 dp medium rectangle. On failure it adds one to the rectangle failure
     * count and calls showMrectAd again, which by then has moved mrct_cnt on, so another network
     * or StartApp is tried.
     */
    public void adMobMrect(final LinearLayout llAds) {
        llAds.removeAllViews();

        mAdView = new AdView(DoneActivity.this);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(admob_mrect_id);

        AdRequest adRequest;
        // When consent is non-personalized, the AdMob adapter gets the extras bundle from Global.
        // Both branches add the test device id from resources.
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

        float density = getResources().getDisplayMetrics().density;
        // Dips become pixels by density, and +0.5 rounds instead of truncating. Example: density
        // 2.0 gives 600 by 500 px, and density 1.5 gives 450 by 375 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((int) (300 * density + 0.5f)), ((int) (250 * density + 0.5f)));

        llAds.addView(mAdView, params);
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {

            @Override public void onAdFailedToLoad(int errorCode) {
                cntDefaultStartappMRECT += 1;
                showMrectAd(llAds);
            }

            @Override public void onAdLoaded() {
            }

            @Override public void onAdOpened() {
            }

            @Override public void onAdClosed() {
            }

            @Override public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Loads a full-width AdMob smart banner. A failure adds one to cntDefaultStartapp and calls
     * showBannerAd again to try the next network.
     */
    public void adMobBanner(final LinearLayout llAds) {
        llAds.removeAllViews();

        mAdView = new AdView(DoneActivity.this);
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

            @Override public void onAdFailedToLoad(int errorCode) {
                cntDefaultStartapp += 1;
                showBannerAd(llAds);
            }

            @Override public void onAdLoaded() {
            }

            @Override public void onAdOpened() {
            }

            @Override public void onAdClosed() {
            }

            @Override public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Creates a new AdMob interstitial for admob_inter_id and starts loading it. Closing it runs
     * the pending action through interstialBeforePageLoad.
     */
    public void loadAdmobInterstitial() {

        mInterstitialAd = new InterstitialAd(DoneActivity.this);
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

            @Override public void onAdFailedToLoad(int errorCode) {

                // If AdMob is still the current interstitial network, the pending action runs now,
                // so a caller waiting on this ad is not left hanging. Otherwise the network
                // intr_cnt now points at is loaded.
                if (Global.getCustomAds().intr_cnt == 1) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }

                // Moves intr_cnt off AdMob: to 2 when Facebook is enabled, else to 3 when StartApp
                // is enabled. The second line acts only while the value is still 1, and with
                // neither enabled it stays 1.
                Global.getCustomAds().intr_cnt =
                        (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt =
                        (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;
            }

            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
                interstialBeforePageLoad();
            }

            @Override public void onAdOpened() {
            }

            @Override public void onAdLeftApplication() {
            }
        });

    }

    /**
     * Runs the action stored by showInterstitialAd. With a request code above 0 it starts for a
     * result. With flagFinish it starts the intent and then finishes. Otherwise it only starts it.
     * With no intent, flagFinish alone finishes the screen, as the delete path uses. Each branch
     * that starts the intent clears it, so a later callback cannot launch it twice.
     */
    public void interstialBeforePageLoad() {
        if (pendingIntent != null) {
            if (requestCode > 0) {
                startActivityForResult(pendingIntent, requestCode);
                pendingIntent = null;
                requestCode = 0;
            } else if (flagFinish) {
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
        } else if (flagFinish) {
            finish();
        }
    }

    /**
     * fbBannerAdView is shared with fbMrectAds, so the previous Facebook view of either kind is
     * destroyed before the new 50 dp banner replaces it. A failure counts toward the banner limit
     * and calls showBannerAd again.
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
            @Override public void onError(Ad ad, AdError adError) {
                cntDefaultStartapp += 1;
                showBannerAd(llAds);
            }

            @Override public void onAdLoaded(Ad ad) {
            }

            @Override public void onAdClicked(Ad ad) {
            }

            @Override public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * Loads a Facebook 300x250 rectangle into the same shared field as the Facebook banner, so it
     * destroys any Facebook banner first. A failure counts toward the rectangle limit and calls
     * showMrectAd again.
     */
    public void fbMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();

        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(this, fb_mrect_id, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

        float density = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((int) (300 * density + 0.5f)), ((int) (250 * density + 0.5f)));

        llAds.addView(fbBannerAdView, params);
        fbBannerAdView.loadAd();

        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override public void onError(Ad ad, AdError adError) {
                cntDefaultStartappMRECT += 1;
                showMrectAd(llAds);
            }

            @Override public void onAdLoaded(Ad ad) {
            }

            @Override public void onAdClicked(Ad ad) {
            }

            @Override public void onLoggingImpression(Ad ad) {
            }
        });
    }

    /**
     * The listener is attached before loadAd, so early callbacks are not missed. Dismissal runs
     * the pending action.
     */
    public void loadFbInterstitial() {
        fbInterAd = new com.facebook.ads.InterstitialAd(this, fb_inter_id);

        fbInterAd.setAdListener(new InterstitialAdListener() {
            @Override public void onInterstitialDismissed(Ad ad) {
                interstialBeforePageLoad();
            }

            @Override public void onError(Ad ad, AdError adError) {
                // On a load error, this mirrors the AdMob case: the pending action runs if
                // Facebook is still current, else the network now chosen is loaded. The counter
                // then moves off 2, preferring AdMob and then StartApp.
                if (Global.getCustomAds().intr_cnt == 2) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }

                Global.getCustomAds().intr_cnt =
                        (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt =
                        (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;

            }

            @Override public void onAdLoaded(Ad ad) {
            }

            @Override public void onAdClicked(Ad ad) {
            }

            @Override public void onLoggingImpression(Ad ad) {
            }

            @Override public void onInterstitialDisplayed(Ad ad) {
            }
        });

        fbInterAd.loadAd();
    }

    /**
     * Loads a StartApp interstitial in automatic mode. On failure it moves intr_cnt off 3,
     * preferring Facebook and then AdMob, and loads that network. It does not call
     * interstialBeforePageLoad, so the pending action is handled by Display_Interstial.
     */
    public void loadStartAppInterstitial() {
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                Global.getCustomAds().intr_cnt =
                        (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt =
                        (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;

                loadAllInterstital();
            }

            @Override public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

            }
        });
    }

    /**
     * Adds a StartApp 300x250 rectangle. A failure calls showMrectAd again without adding to the
     * rectangle failure count.
     */
    public void startAppMrectAds(final LinearLayout llAds) {
        llAds.removeAllViews();

        Mrec mrec = new Mrec(this, new BannerListener() {
            public void onClick(View view) {
            }

            public void onFailedToReceiveAd(View view) {
                showMrectAd(llAds);
            }

            public void onReceiveAd(View view) {
            }
        });

        float density = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((int) (300 * density + 0.5f)), ((int) (250 * density + 0.5f)));

        llAds.addView(mrec, params);
    }

    /**
     * Adds a full-width StartApp banner only when online. A failure calls showBannerAd again,
     * which rotates by bnr_cnt and the failure count.
     */
    public void startAppBanner(final LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {
                llAds.removeAllViews();
                banner = new Banner(DoneActivity.this, new BannerListener() {
                    public void onClick(View view) {
                    }

                    public void onFailedToReceiveAd(View view) {
                        showBannerAd(llAds);
                    }

                    public void onReceiveAd(View view) {
                    }
                });
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llAds.addView(banner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks a banner network from bnr_cnt, loads it, then advances bnr_cnt. Example with all three
     * enabled: 1 loads AdMob and becomes 2, 2 loads Facebook and becomes 3, and 3 loads StartApp
     * and becomes 1. If the key has no placement id, nothing is loaded but the counter still
     * advances. If bnr_cnt names a disabled network, no branch runs.
     */
    public void showBannerAd(LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {

                // Once failures reach the configured limit, StartApp is used regardless of
                // bnr_cnt. A limit of 0 or less sends every call here.
                if (cntDefaultStartapp >= Global.adsBean.getFailed_request()) {
                    startAppBanner(llAds);
                    cntDefaultStartapp = 0;
                } else {
                    if (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) {

                        PlacementBean data =
                                Global.controller.selectPlacementData(getResources().getString(R.string.admob_banner) + activityName);
                        if (data != null && !data.getPlacement_id().equalsIgnoreCase("")) {
                            admob_banner_id = data.getPlacement_id();

                            adMobBanner(llAds);
                        }

                        Global.getCustomAds().bnr_cnt =
                                (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt =
                                (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().bnr_cnt;

                    } else if (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) {
                        PlacementBean data =
                                Global.controller.selectPlacementData(getResources().getString(R.string.fb_banner) + activityName);
                        if (data != null && !data.getPlacement_id().equalsIgnoreCase("")) {
                            fb_banner_id = data.getPlacement_id();
                            fbBannerAds(llAds);
                        }

                        Global.getCustomAds().bnr_cnt =
                                (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt =
                                (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().bnr_cnt;

                    } else if (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) {
                        startAppBanner(llAds);

                        Global.getCustomAds().bnr_cnt =
                                (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt =
                                (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().bnr_cnt;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only the interstitial for the network intr_cnt names. Nothing is loaded when that
     * network is disabled or its placement key has no id.
     */
    public void loadAllInterstital() {
        if (Global.adsBean.getIs_admob_inter() && Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getActive_admob()) {

            PlacementBean data = Global.controller.selectPlacementData(getResources().getString(R.string.admob_inter) + activityName);
            if (data != null && !data.getPlacement_id().equalsIgnoreCase("")) {
                admob_inter_id = data.getPlacement_id();
                loadAdmobInterstitial();
            }

        } else if (Global.adsBean.getIs_fb_inter() && Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getActive_facebook()) {

            PlacementBean data = Global.controller.selectPlacementData(getResources().getString(R.string.fb_inter) + activityName);
            if (data != null && !data.getPlacement_id().equalsIgnoreCase("")) {
                fb_inter_id = data.getPlacement_id();
                loadFbInterstitial();
            }

        } else if (Global.adsBean.getIs_startapp_inter() && Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getActive_startapp()) {

            loadStartAppInterstitial();

        }
    }

    /**
     * Shows whichever interstitial the rotation counter points at, then advances the counter and
     * starts loading the next one. Only the network-3 path resumes the pending action from the
     * ad's own hidden callback. Networks 1 and 2 do it through their load listeners' close or
     * dismiss callbacks. When the chosen network has no ad ready, the pending action runs at once.
     */
    public void Display_Interstial() {

        // When auto_inter is set, StartApp's automatic interstitials stay off while this method
        // picks and shows an ad, and are switched back on at its end.
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.disableAutoInterstitial();
        }

        if (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) {

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                interstialBeforePageLoad();
            }

            // From AdMob, the counter moves to Facebook if enabled, else StartApp. The ad is shown
            // or skipped before this, so the next call uses the next network.
            Global.getCustomAds().intr_cnt =
                    (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt =
                    (Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;

        } else if (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) {

            if (fbInterAd != null && fbInterAd.isAdLoaded()) {
                fbInterAd.show();
            } else {
                interstialBeforePageLoad();
            }

            // From Facebook, StartApp is tried before AdMob here, which is the opposite of the
            // order in the Facebook load-error path.
            Global.getCustomAds().intr_cnt =
                    (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt =
                    (Global.getCustomAds().intr_cnt == 2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;

        } else if (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp()) {

            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        interstialBeforePageLoad();
                    }

                    @Override public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }

                    @Override public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                    }
                });
            } else {
                interstialBeforePageLoad();
            }

            Global.getCustomAds().intr_cnt =
                    (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt =
                    (Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().intr_cnt;

        } else {
            // No enabled network matches intr_cnt, so the pending action runs at once.
            interstialBeforePageLoad();
        }

        // Starts loading the next network's interstitial right away, so it can be ready by the
        // next call.
        loadAllInterstital();

        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.enableAutoInterstitial();
        }

    }

    /**
     * The pending action is stored first, so any later path ending in interstialBeforePageLoad can
     * run it. With no interstitial network enabled, the action runs now and Global.getAds is asked
     * to reload the ad config. Offline, or with no config, it also runs at once.
     */
    public void showInterstitialAd(Intent intent, int requestCode, boolean flagFinish) {
        try {
            this.pendingIntent = intent;
            this.requestCode = requestCode;
            this.flagFinish = flagFinish;

            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {

                if ((Global.adsBean.getActive_facebook() && Global.adsBean.getIs_fb_inter()) ||
                        (Global.adsBean.getActive_startapp() && Global.adsBean.getIs_startapp_inter()) ||
                        (Global.adsBean.getActive_admob() && Global.adsBean.getIs_admob_inter())) {

                    new WaitInter().execute();

                } else {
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
     * Medium-rectangle rotation on mrct_cnt, working like showBannerAd. It has its own failure
     * counter, counted by the AdMob and Facebook rectangle failures and read and reset here. When no rectangle network is enabled for the
     * current value, it falls back to a banner in the same container.
     */
    public void showMrectAd(LinearLayout llAds) {
        try {
            if (connectionDetector.isConnectingToInternet()) {

                // Unlike showBannerAd, the rectangle failure count is reset before the StartApp
                // rectangle is added.
                if (cntDefaultStartappMRECT >= Global.adsBean.getFailed_request()) {
                    cntDefaultStartappMRECT = 0;
                    startAppMrectAds(llAds);
                } else {

                    if (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) {

                        PlacementBean data =
                                Global.controller.selectPlacementData(getResources().getString(R.string.admob_mrect) + activityName);
                        if (data != null && !data.getPlacement_id().equalsIgnoreCase("")) {
                            admob_mrect_id = data.getPlacement_id();

                            adMobMrect(llAds);
                        }

                        Global.getCustomAds().mrct_cnt =
                                (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt =
                                (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().mrct_cnt;

                    } else if (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) {

                        PlacementBean data =
                                Global.controller.selectPlacementData(getResources().getString(R.string.fb_mrect) + activityName);
                        if (data != null && !data.getPlacement_id().equalsIgnoreCase("")) {
                            fb_mrect_id = data.getPlacement_id();
                            fbMrectAds(llAds);
                        }

                        Global.getCustomAds().mrct_cnt =
                                (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) ? 3 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt =
                                (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().mrct_cnt;

                    } else if (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) {

                        startAppMrectAds(llAds);
                        Global.getCustomAds().mrct_cnt =
                                (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) ? 1 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt =
                                (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) ? 2 : Global.getCustomAds().mrct_cnt;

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
     * Shows a non-cancelable progress dialog and starts a load if no network has an interstitial
     * ready. It sleeps one second on a background thread, then on the UI thread dismisses the
     * dialog and calls Display_Interstial. An ad still loading after that second counts as not
     * ready, and the pending action runs at once.
     */
    private class WaitInter extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = new ProgressDialog(DoneActivity.this);

        @Override protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (dialog != null) {
                    dialog.setMessage(getResources().getString(R.string.msg_ads));
                    dialog.setCancelable(false);
                    dialog.show();
                }

                // A load is started only when none of the three ad objects exists or is ready, so
                // a ready ad is not replaced.
                if ((mInterstitialAd == null || !mInterstitialAd.isLoaded()) && (fbInterAd == null || !fbInterAd.isAdLoaded()) && (startAppAd == null || !startAppAd.isReady())) {
                    loadAllInterstital();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override protected Void doInBackground(Void... params) {
            try {
                // This one-second pause is the only wait for an ad. The dialog stays up until
                // onPostExecute.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Display_Interstial runs here on the UI thread. It shows the chosen ad or falls
                // through to the pending action.
                Display_Interstial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
