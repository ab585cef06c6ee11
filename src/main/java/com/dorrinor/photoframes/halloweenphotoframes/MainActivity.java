/*
 * Runs the main screen of a photo-framing app. The camera, gallery and saved-files buttons lead to
 * other screens, and a captured or picked image's file path goes to FramesActivity with index 0
 * for the camera and 1 for the gallery. At start it asks for the ad-consent status, which sets
 * Global.ConsentStatusIsNonPersonalized; every AdMob request built here reads that flag. When
 * online it loads ad settings into Global.adsBean, fills the llAds layout with a banner and shows
 * a grid of app links. Banner, MRECT and interstitial slots each rotate among AdMob, Facebook and
 * StartApp through bnr_cnt, mrct_cnt and intr_cnt on Global.getCustomAds(), and failure callbacks
 * re-enter the same chooser; showInterstitialAd holds a navigation intent until the interstitial
 * closes or is skipped.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import utils.AppsBean;
import utils.ConnectionDetector;
import utils.PlacementBean;

public class MainActivity extends Activity {
	/**
	 * Stays null until onCreate assigns it; every ad path asks it for connectivity before loading
	 * anything.
	 */
	ConnectionDetector connectionDetector=null;
	/**
	 * Suffix added to the placement resource keys, for example the admob_banner string plus
	 * "MainActivity", so Global.controller.selectPlacementData returns IDs for this screen.
	 */
	String activityName="";

	ImageView viewfiles_button, camera_button, galley_button;
	private Uri selectedImage;
	GridView gridView;
	AppListAdapter adepter;
	/**
	 * Request codes 1 and 2 route onActivityResult, and code 5 is used as a literal for the exit
	 * dialog, so none of them may be reused.
	 */
	private static final int FILE_REQUEST = 2;
	private static final int CAMERA_REQUEST = 1;
	/**
	 * MediaStore row created before the camera starts; the camera writes the full photo into it,
	 * and onSaveInstanceState keeps it across recreation.
	 */
	private Uri mPhotoUri;

	/**
	 * Static, so other screens can read it; it is set from external storage plus the app_file_path
	 * string in each onCreate.
	 */
	public static File APP_FILE_PATH;
	LinearLayout layout;

	/**
	 * Ad unit IDs left empty until a placement lookup fills one just before the matching load
	 * method runs.
	 */
	String admob_native_id, admob_banner_id, admob_inter_id, admob_mrect_id;
    String fb_native_id, fb_banner_id, fb_inter_id, fb_mrect_id;

	//StartApp
	private StartAppAd startAppAd 			= 	null;
	private Banner banner					=	null;

	//Admob
	private AdView mAdView					=	null;
	private InterstitialAd mInterstitialAd 	= 	null;

	//Facebook
	private com.facebook.ads.AdView fbBannerAdView							=	null;
	private com.facebook.ads.InterstitialAd fbInterAd						=	null;

	/**
	 * Navigation held back while an interstitial shows; showInterstitialAd sets these three fields
	 * and interstialBeforePageLoad consumes and clears them.
	 */
	Intent pendingIntent				=	null;
	int requestCode				=	0;
	Boolean flagFinish			=	false;
	/**
	 * Counts AdMob and Facebook banner failures. Once the count reaches
	 * Global.adsBean.getFailed_request(), showBannerAd goes straight to StartApp and resets it;
	 * with a limit of 2, the third call after two failures shows StartApp.
	 */
	int cntDefaultStartapp 			= 	0;
	int cntDefaultStartappMRECT		=	0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The try block below holds all of the setup, and the catch calls initializeMain again so
		// the buttons still get listeners if a step failed before it.
		super.onCreate(savedInstanceState);
		// The camera's output row outlives this instance when the system recreates it.
		if (savedInstanceState != null)
			mPhotoUri = savedInstanceState.getParcelable("mPhotoUri");

		try {
			// The consent status comes back through a listener later, so this call only sets the
			// global flag for ad requests made after that.
			checkForConsent();
			connectionDetector=new ConnectionDetector(this);

			setContentView(R.layout.activity_main);

			activityName=MainActivity.class.getSimpleName();

			layout = (LinearLayout) findViewById(R.id.llAds);

			initializeMain();

			// The path is joined by plain string concatenation, so the app_file_path resource must
			// start with a path separator.
			APP_FILE_PATH = new File(Environment.getExternalStorageDirectory()
					+ getResources().getString(R.string.app_file_path));

			//Load ad settings and show the banner
			if (connectionDetector.isConnectingToInternet())
			{
				// If Global.controller is null, Global.adsBean keeps whatever value it already
				// had, possibly null, and no banner is shown.
				if(Global.controller!=null)
					Global.adsBean=Global.controller.selectAdsData();

				if(Global.adsBean!=null)
				{
					// initializeData prepares the rotation counters from the settings, so it has
					// to run before showBannerAd reads them.
					Global.getCustomAds().initializeData(Global.adsBean);
					showBannerAd(layout);
				}
			}

			if (connectionDetector.isConnectingToInternet())
			{
				// The list lives in Global, so it is fetched only while it is empty, and later
				// recreations of this screen reuse it.
				if(Global.appsbeanArrayList==null)
					Global.appsbeanArrayList = new ArrayList<AppsBean>();

				if(Global.appsbeanArrayList!=null && Global.appsbeanArrayList.size()<=0)
					Global.appsbeanArrayList=Global.controller.selectAppData();

				//Show the app list
				if(Global.appsbeanArrayList!=null && Global.appsbeanArrayList.size()>0)
					setupApps(Global.appsbeanArrayList);
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
			initializeMain();
		}

	}

	private void initializeMain()
	{
		viewfiles_button = (ImageView) findViewById(R.id.btn_album);
		camera_button = (ImageView) findViewById(R.id.btn_camera);
		galley_button = (ImageView) findViewById(R.id.btn_gallery);

		viewfiles_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewphotos = new Intent(getApplicationContext(),
						ViewFilesActivity.class);

				// Creates the save folder before ViewFilesActivity opens; mkdir makes only the
				// final directory level and ignores its result here.
				if (!APP_FILE_PATH.isDirectory()) {
					APP_FILE_PATH.mkdir();
				}

				startActivity(viewphotos);
			}
		});

		camera_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Inserting an empty image row gives the camera a content URI to write into,
					// so it returns a full-size photo rather than a thumbnail.
					mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new ContentValues());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// When the insert yields null no output target is passed, so the camera
					// returns only a thumbnail bitmap, which onActivityResult handles.
					if (mPhotoUri != null) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
					}
					startActivityForResult(intent, CAMERA_REQUEST);
				}
				catch(Exception e){
					// Covers failures such as no camera app being available, showing the shared
					// error message.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the privacy policy page in whatever app handles ACTION_VIEW; failures
					// are only printed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/privacy-policy.html")));
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});

		galley_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_PICK over external images returns the chosen row's content URI in the
				// result intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(intent, FILE_REQUEST);
			}
		});

		// Test for location.
		if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown())
		{
			// Inside the EEA (or unknown location) the consent button is shown.
			findViewById(R.id.imgGDPRPolicy).setVisibility(View.VISIBLE);
			// Lets users reopen the consent form at any time, not only when the status is unknown.
			findViewById(R.id.imgGDPRPolicy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestConsent();
				}
			});
		}
		else {
			findViewById(R.id.imgGDPRPolicy).setVisibility(View.GONE);
		}
	}

	//GDPR consent
	public static String TAG="GDPR";
	/**
	 * Kept as a field because the form loads asynchronously and showForm needs it in the load
	 * callback.
	 */
	private ConsentForm form;

	private void checkForConsent() {
		// The publisher ID comes from resources, and the library calls back with the stored status
		// for it.
		ConsentInformation.getInstance(this).requestConsentInfoUpdate(new String[]{getResources().getString(R.string.a_PublisherID)}, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// Known statuses are stored again and mirrored into the global flag that selects
				// non-personalized ad requests.
				switch (consentStatus) {
					case PERSONALIZED:
						Log.d(TAG, "Showing Personalized ads");
						showPersonalizedAds();
						break;
					case NON_PERSONALIZED:
						Log.d(TAG, "Showing Non-Personalized ads");
						showNonPersonalizedAds();
						break;
					case UNKNOWN:
						Log.d(TAG, "Requesting Consent");
						// An unknown status shows the form only inside the EEA or when the
						// location is unknown; everywhere else personalized ads are assumed.
						if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
							requestConsent();
						} else {
							showPersonalizedAds();
						}
						break;
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {

			}
		});
	}

	private void requestConsent() {

		// If the URL fails to parse, the builder receives null.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL("https://privacy-policy.example/privacy-policy.html");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		form = new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
						// The form can be shown only after it has loaded, so showing is triggered
						// from this callback and not after load().
						showForm();
					}

					@Override
					public void onConsentFormOpened() {
						Log.d(TAG, "Requesting Consent: onConsentFormOpened");
					}

					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						Log.d(TAG, "Requesting Consent: onConsentFormClosed");
						// An ad-free choice leaves the consent status and the global flag
						// unchanged.
						if (userPrefersAdFree) {
							Log.d(TAG, "Requesting Consent: User prefers AdFree");
						} else {
							Log.d(TAG, "Requesting Consent: Requesting consent again");
							switch (consentStatus) {
								case PERSONALIZED:
									showPersonalizedAds();
									break;
								case NON_PERSONALIZED:
									showNonPersonalizedAds();
									break;
								// Closing the form without a choice is treated as non-personalized
								// consent.
								case UNKNOWN:
									showNonPersonalizedAds();
									break;
							}
						}
					}

					@Override
					public void onConsentFormError(String errorDescription) {
						Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);

					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();
		// Starts the asynchronous load; onConsentFormLoaded then shows the form.
		form.load();
	}


	/**
	 * Stores the status in the consent library and sets the flag read by adMobMrect, adMobBanner
	 * and loadAdmobInterstitial.
	 */
	private void showPersonalizedAds() {
		ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
		Global.ConsentStatusIsNonPersonalized =false;
	}

	private void showNonPersonalizedAds() {
		ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
		Global.ConsentStatusIsNonPersonalized =true;
	}

	/**
	 * Guards against form being null; requestConsent assigns it before calling load, so the loaded
	 * callback sees it set.
	 */
	private void showForm() {
		if(form==null)
		{
			Log.d(TAG, "Consent form is null");
		}

		if (form != null) {
			Log.d(TAG, "Showing consent form");
			form.show();
		} else {
			Log.d(TAG, "Not Showing consent form");
		}
	}

	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Saves the bitmap to MediaStore under the title "Title" and turns the returned URI string
		// into a Uri; used when the camera returned only a thumbnail.
		String path = MediaStore.Images.Media.insertImage(
				inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	public String getRealPathFromURI(Uri uri) {
		Cursor cursor = getContentResolver()
				.query(uri, null, null, null, null);
		cursor.moveToFirst();
		// Reads the file path from the DATA column of the first row the query returns.
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads, or a photo taken across a recreation loses
		// its target URI.
		outState.putParcelable("mPhotoUri", mPhotoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the user simply stays on this screen.
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == CAMERA_REQUEST) {


					// A null URI means no output target was set, so the thumbnail in the "data"
					// extra is saved to obtain one.
					if (mPhotoUri == null) {
						Bitmap photo = (Bitmap) data.getExtras().get("data");
						mPhotoUri = getImageUri(getApplicationContext(), photo);
					}
					// Only the DATA column's file path is used; FramesActivity receives a path,
					// not a URI.
					String[] fileColumn = { MediaStore.Images.ImageColumns._ID,
							MediaStore.Images.ImageColumns.ORIENTATION,
							MediaStore.Images.ImageColumns.DATA };
					Cursor cursor = getContentResolver().query(mPhotoUri,
							fileColumn, null, null, null);
					cursor.moveToFirst();

					int photoColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
					String picturePath = cursor.getString(photoColumnIndex);
					cursor.close();

					Intent i = new Intent(getApplicationContext(),
							FramesActivity.class);
					i.putExtra("pic", picturePath);
					// Index 0 marks a camera photo; the gallery branch sends 1.
					i.putExtra("index", 0);
					startActivity(i);

				}

				// These are separate ifs, but the request codes differ, so at most one branch
				// runs.
				if (requestCode == FILE_REQUEST) {
					selectedImage = data.getData();

					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String resultPath = cursor.getString(columnIndex);
					cursor.close();

					Intent i = new Intent(getApplicationContext(), FramesActivity.class);
					i.putExtra("pic", resultPath);
					i.putExtra("index", 1);
					startActivity(i);

				}

				// Code 5 is the exit dialog started by onBackPressed; the activity finishes only
				// when it returns "11". A missing "code" extra throws, and the catch shows the
				// error toast.
				if (requestCode == 5)
				{
					String message = data.getStringExtra("code");
					if (message.equals("11"))
					{
						finish();
					}
				}
			} catch (Exception e) {
				// Any failure, such as a null cursor or missing column, ends here with the shared
				// error message.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void setupApps(final ArrayList<AppsBean> appsbeanList)
	{
		try
		{
			gridView = (GridView) findViewById(R.id.gridApps);
			gridView.setVisibility(View.VISIBLE);
			// The adapter and the click handler use the same list, so a clicked position maps to
			// the bean that was drawn.
			adepter = new AppListAdapter(MainActivity.this,appsbeanList);
			gridView.setAdapter(adepter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Each app's link opens through ACTION_VIEW, so any app that handles its
					// scheme can take it.
					String appLink=appsbeanList.get(position).getAppLink();
					Intent goMarket = new Intent(Intent.ACTION_VIEW);
					goMarket.setData(Uri.parse(appLink));
					startActivity(goMarket);
				}
			});

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back never finishes directly; the exit screen's result decides, through request code 5
		// in onActivityResult.
		Intent alertIntent=new Intent(this,ExitAppActivity.class);
		startActivityForResult(alertIntent, 5);
	}

	@Override
	public void onPause() {
		// Ads are paused before super.onPause and resumed after super.onResume, so they run only
		// while the screen is active.
		if (mAdView != null)
			mAdView.pause();
		if(startAppAd!=null)
			startAppAd.onPause();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
		if(startAppAd!=null)
			startAppAd.onResume();
	}

	@Override
	public void onDestroy() {
		if (mAdView != null)
		{
			mAdView.destroy();
		}
		if(fbBannerAdView !=null)
		{
			// Facebook views are set to null after destroy, so later null checks skip them.
			fbBannerAdView.destroy();
			fbBannerAdView					=	null;
		}
		if(fbInterAd!=null)
		{
			fbInterAd.destroy();
			fbInterAd						=	null;
		}

		super.onDestroy();
	}

	/**
	 * Medium rectangle Admob
	 **/
	public void adMobMrect(final LinearLayout llAds)
	{
		// Clears the container so the new MRECT replaces any earlier ad view.
		llAds.removeAllViews();

		mAdView 					= 	new AdView(this);
		mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		mAdView.setAdUnitId(admob_mrect_id);

		AdRequest adRequest 		=	null;
		if(Global.ConsentStatusIsNonPersonalized)
		{
			adRequest 			= 	new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
		}
		else
		{
			adRequest 			= 	new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
		}
		// 300x250 dp
		final float scale 			= getResources().getDisplayMetrics().density;
		// Converts 300x250 dp to pixels with +0.5f rounding; at density 2.0 this gives 600x500,
		// and at 1.5 it gives 450x375.
		int width 					= (int) (300 * scale + 0.5f);
		int height					= (int) (250 * scale + 0.5f);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(width, height);

		llAds.addView(mAdView, lp);
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener()
		{
			public void onAdFailedToLoad(int errorCode)
			{
				// A failure adds to the MRECT count and re-enters showMrectAd, which switches to
				// StartApp once the count reaches failed_request.
				cntDefaultStartappMRECT++;
				showMrectAd(llAds);
			}
			public void onAdLeftApplication() {

			}
			public void onAdOpened() {

			}
			public void onAdLoaded() {
			}
			public void onAdClosed() {
			}
		});
	}

	//Banner Admob
	public void adMobBanner(final LinearLayout layout)
	{
		layout.removeAllViews();

		mAdView 	= 	new AdView(this);
		// SMART_BANNER lets the library size the banner to the screen width.
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(admob_banner_id);
		layout.addView(mAdView);

		AdRequest adRequest 		=	null;
		if(Global.ConsentStatusIsNonPersonalized)
		{
			adRequest 			= 	new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
		}
		else
		{
			adRequest 			= 	new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
		}
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener()
		{
			public void onAdFailedToLoad(int errorCode)
			{
				// The failure is counted, then rotation resumes; bnr_cnt has already moved past
				// AdMob, so the next network is tried.
				cntDefaultStartapp++;
				showBannerAd(layout);
			}
			public void onAdLeftApplication() {

			}
			public void onAdOpened() {

			}
			public void onAdLoaded() {
			}
			public void onAdClosed() {
			}
		});
	}

	//Inter Admob
	public void loadAdmobInterstitial()
	{
		// A new object replaces any earlier AdMob interstitial held in the field.
		mInterstitialAd 	= 	new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(admob_inter_id);

		AdRequest adRequest =	null;
		if(Global.ConsentStatusIsNonPersonalized)
		{
			adRequest 			= 	new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
		}
		else
		{
			adRequest 			= 	new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
		}
		mInterstitialAd.loadAd(adRequest);
		mInterstitialAd.setAdListener(new AdListener()
		{
			public void onAdFailedToLoad(int errorCode)
			{
				// If intr_cnt still points at AdMob, pending navigation runs at once; otherwise
				// the network it now names is loaded.
				if(Global.getCustomAds().intr_cnt==1)
				{
					interstialBeforePageLoad();
				}
				else
				{
					loadAllInterstital();
				}

				// Moves intr_cnt to Facebook, or failing that to StartApp. The second check is
				// skipped when the first set it to 2, so with all three active, 1 becomes 2.
				if(Global.getCustomAds().intr_cnt==1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook())
					Global.getCustomAds().intr_cnt=2;

				if(Global.getCustomAds().intr_cnt==1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp())
					Global.getCustomAds().intr_cnt=3;
			}
			public void onAdLeftApplication() {

			}
			public void onAdOpened() {

			}
			public void onAdLoaded() {
			}
			public void onAdClosed() {
				// Closing the ad continues the navigation held in pendingIntent.
				interstialBeforePageLoad();
			}
		});
	}

	public void interstialBeforePageLoad()
	{
		// With requestCode above 0 the intent starts for a result and the screen stays. With
		// flagFinish it starts and the screen finishes. Otherwise it only starts. Clearing the
		// fields stops a later callback from starting it twice.
		if(pendingIntent!=null)
		{
			if(requestCode>0)
			{
				startActivityForResult(pendingIntent, requestCode);
				pendingIntent			=	null;
				requestCode	=	0;
			}
			else if(flagFinish)
			{
				startActivity(pendingIntent);
				requestCode	=	0;
				pendingIntent			=	null;
				flagFinish	=	false;
				finish();
			}
			else
			{
				startActivity(pendingIntent);
				requestCode	=	0;
				pendingIntent			=	null;
				flagFinish	=	false;
			}
		}
		else
		{
			// With no intent pending, a set flagFinish still closes the screen.
			if(flagFinish)
				finish();
		}
	}

	public void loadFbInterstitial()
	{
		// Built with the placement ID that loadAllInterstital just looked up.
		fbInterAd = new com.facebook.ads.InterstitialAd(this,fb_inter_id);
		fbInterAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(Ad ad) {
				interstialBeforePageLoad();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Same pattern as AdMob: run navigation if intr_cnt still names Facebook, else
				// load the newly named network, then prefer AdMob (1) over StartApp (3).
				if(Global.getCustomAds().intr_cnt==2)
				{
					interstialBeforePageLoad();
				}
				else
				{
					loadAllInterstital();
				}

				if(Global.getCustomAds().intr_cnt==2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob())
					Global.getCustomAds().intr_cnt=1;

				if(Global.getCustomAds().intr_cnt==2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp())
					Global.getCustomAds().intr_cnt=3;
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
	//Inter StartApp
	public void loadStartAppInterstitial()
	{
		startAppAd = new StartAppAd(this);
		// Only failure is handled; it prefers Facebook, then AdMob. If neither is enabled,
		// intr_cnt stays 3 and loadAllInterstital asks StartApp again.
		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
			@Override
			public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

			}

			@Override
			public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
				if(Global.getCustomAds().intr_cnt==3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook())
					Global.getCustomAds().intr_cnt=2;

				if(Global.getCustomAds().intr_cnt==3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob())
					Global.getCustomAds().intr_cnt=1;

				loadAllInterstital();
			}
		});
	}
	public void startAppMrectAds(final LinearLayout layout)
	{
		layout.removeAllViews();

		// The StartApp MRECT loads when it is created; a failure re-enters showMrectAd without
		// changing the MRECT failure count.
		Mrec bannerMedium 				= 	new Mrec(this, new BannerListener()
		{

			@Override
			public void onReceiveAd(View view)
			{
			}

			@Override
			public void onFailedToReceiveAd(View view)
			{
				showMrectAd(layout);
			}

			@Override
			public void onClick(View view)
			{
			}
		});

		// 300x250 dp
		final float scale 				= getResources().getDisplayMetrics().density;
		// Same 300x250 dp to pixel conversion as the AdMob MRECT.
		int width 						= (int) (300 * scale + 0.5f);
		int height						= (int) (250 * scale + 0.5f);
		LinearLayout.LayoutParams lp 	= new LinearLayout.LayoutParams(width, height);

		layout.addView(bannerMedium,lp);

	}
	public void startAppBanner(final LinearLayout layout)
	{
		try
		{
			// Does nothing offline; a failure calls showBannerAd without touching
			// cntDefaultStartapp.
			if(connectionDetector.isConnectingToInternet())
			{
				layout.removeAllViews();
				banner					=	new Banner(this, new BannerListener()
				{
					@Override
					public void onReceiveAd(View view)
					{
					}

					@Override
					public void onFailedToReceiveAd(View view)
					{
						showBannerAd(layout);
					}

					@Override
					public void onClick(View view)
					{
					}
				});

				LinearLayout.LayoutParams lp	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(banner,lp);
			 }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void loadAllInterstital()
	{
        // Loads only the network intr_cnt names, and only if it is both enabled and active.
        // Global.adsBean must be non-null here, and a missing or empty placement ID skips the load
        // silently.
        if(Global.adsBean.getIs_admob_inter() && Global.getCustomAds().intr_cnt==1 && Global.adsBean.getActive_admob())
		{
			//Get ID dynamically
			PlacementBean placeBean		=	Global.controller.selectPlacementData(getResources().getString(R.string.admob_inter)+activityName);

			if(placeBean!=null && !placeBean.getPlacement_id().equalsIgnoreCase(""))
			{
				admob_inter_id			=	placeBean.getPlacement_id();
				loadAdmobInterstitial();
			}
    	}
    	else if(Global.adsBean.getIs_fb_inter() && Global.getCustomAds().intr_cnt==2 && Global.adsBean.getActive_facebook())
		{
			PlacementBean placeBean		=	Global.controller.selectPlacementData(getResources().getString(R.string.fb_inter)+activityName);

			///Get ID dynamically
			if(placeBean!=null && !placeBean.getPlacement_id().equalsIgnoreCase(""))
			{
				fb_inter_id				=	placeBean.getPlacement_id();
				loadFbInterstitial();
			}
		}
    	else if(Global.adsBean.getIs_startapp_inter() && Global.getCustomAds().intr_cnt==3 && Global.adsBean.getActive_startapp())
    		loadStartAppInterstitial();

	}
	/**
	 * This shows whichever preloaded interstitial matches intr_cnt, rotates the counter for next
	 * time, and starts preloading the next ad. Navigation continues from the ad's close callback.
	 * If no network matches or its ad is not ready, navigation continues here directly.
	 */
	public void  Display_Interstial()
	{
		// With auto interstitials on, StartApp's automatic ones stay disabled from here until the
		// re-enable at the end of this method.
		if(Global.adsBean.getAuto_inter())
		{
			StartAppAd.disableAutoInterstitial();
		}
		if(Global.getCustomAds().intr_cnt==1 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob())
        {
            // If the ad is not loaded yet, the stored intent is acted on at once.
            if(mInterstitialAd != null && mInterstitialAd.isLoaded())
            	mInterstitialAd.show();
            else
            	interstialBeforePageLoad();

            // Rotation follows the failure handlers' order: from AdMob, Facebook is preferred over
            // StartApp.
            if(Global.getCustomAds().intr_cnt==1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook())
            	Global.getCustomAds().intr_cnt=2;

            if(Global.getCustomAds().intr_cnt==1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp())
            	Global.getCustomAds().intr_cnt=3;
        }
		else if(Global.getCustomAds().intr_cnt==2 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook())
		{
			// If the Facebook ad is not loaded, navigation continues at once instead of waiting.
			if(fbInterAd!=null && fbInterAd.isAdLoaded())
				fbInterAd.show();
			else
				interstialBeforePageLoad();

			if(Global.getCustomAds().intr_cnt==2 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp())
				Global.getCustomAds().intr_cnt=3;

			if(Global.getCustomAds().intr_cnt==2 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob())
				Global.getCustomAds().intr_cnt=1;
		}
		else if(Global.getCustomAds().intr_cnt==3 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp())
		{
			if(startAppAd!=null && startAppAd.isReady())
			{
				// Navigation resumes only from adHidden; the other display callbacks leave
				// pendingIntent in place.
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
			}
			else
				interstialBeforePageLoad();

			// From StartApp, AdMob is preferred over Facebook because the second check sees
			// intr_cnt already changed to 1.
			if(Global.getCustomAds().intr_cnt==3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob())
				Global.getCustomAds().intr_cnt=1;

			if(Global.getCustomAds().intr_cnt==3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook())
				Global.getCustomAds().intr_cnt=2;
		}
		else
		{
			// No enabled network matches intr_cnt, so navigation goes ahead without an ad.
			interstialBeforePageLoad();
		}
		// Preloads the ad for the network intr_cnt now names, so the next call has one ready.
		loadAllInterstital();
		if(Global.adsBean.getAuto_inter())
		{
			StartAppAd.enableAutoInterstitial();
		}
	}

	public void showInterstitialAd(final Intent intent,final int requestCode,final boolean flagFinish)
	{
		try
		{
			// Navigation is stored before any branch, so every path below, including the no-ad
			// paths, can act on it.
			pendingIntent			=	intent;
			this.requestCode	=	requestCode;
			this.flagFinish =	flagFinish;

			if(connectionDetector.isConnectingToInternet() && Global.adsBean!=null)
			{
				// At least one network must be both active and enabled for interstitials before
				// the wait dialog is worth showing.
				if(((Global.adsBean.getActive_facebook() && Global.adsBean.getIs_fb_inter()) || (Global.adsBean.getActive_startapp() && Global.adsBean.getIs_startapp_inter()) || (Global.adsBean.getActive_admob() && Global.adsBean.getIs_admob_inter())))
				{
					new WaitInter().execute();
				}
				else
				{
					interstialBeforePageLoad();
					Global.getAds(getPackageName());
				}
			}
			else
				interstialBeforePageLoad();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a blocking dialog, waits one second off the main thread to give a started load time,
	 * then shows an interstitial from onPostExecute on the main thread.
	 */
	private class WaitInter extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog dialog = new ProgressDialog(MainActivity.this);

		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
			    if (dialog != null)
			    {
					dialog.setMessage(getResources().getString(R.string.msg_ads));
					dialog.setCancelable(false);
					dialog.show();
				}

				// Starts a load only when none of the three interstitials is ready, so a ready ad
				// is not replaced.
				if((mInterstitialAd == null || !mInterstitialAd.isLoaded()) && (fbInterAd==null || !fbInterAd.isAdLoaded()) && (startAppAd==null || !startAppAd.isReady()))
				{
					loadAllInterstital();
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				if (dialog != null)
				{
                    if(dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
				}

				// Runs after the dialog closes; Display_Interstial decides between showing an ad
				// and navigating directly.
				Display_Interstial();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void fbBannerAds(final LinearLayout layout)
	{
		layout.removeAllViews();

		// The banner and MRECT share fbBannerAdView, so the old view is destroyed before it is
		// replaced.
		if(fbBannerAdView!=null)
			fbBannerAdView.destroy();
		fbBannerAdView	 	= new com.facebook.ads.AdView(this, fb_banner_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		layout.addView(fbBannerAdView);
		fbBannerAdView.loadAd();
		fbBannerAdView.setAdListener(new com.facebook.ads.AdListener()
		{
			@Override
			public void onError(Ad ad, AdError adError) {
				// Uses the banner failure count, so Facebook failures also move banners toward
				// StartApp.
				cntDefaultStartapp++;
				showBannerAd(layout);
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
	public void fbMrectAds(final LinearLayout layout)
	{
		layout.removeAllViews();

		if(fbBannerAdView!=null)
			fbBannerAdView.destroy();
		// RECTANGLE_HEIGHT_250 pairs with the 300x250 dp layout parameters set just below.
		fbBannerAdView	 	= new com.facebook.ads.AdView(this, fb_mrect_id, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

		final float scale 				= getResources().getDisplayMetrics().density;
		int width 						= (int) (300 * scale + 0.5f);
		int height						= (int) (250 * scale + 0.5f);
		LinearLayout.LayoutParams lp 	= new LinearLayout.LayoutParams(width, height);
		layout.addView(fbBannerAdView,lp);

		fbBannerAdView.loadAd();
		fbBannerAdView.setAdListener(new com.facebook.ads.AdListener()
		{
			@Override
			public void onError(Ad ad, AdError adError) {
				// Counted with the AdMob MRECT failures toward the StartApp switch in showMrectAd.
				cntDefaultStartappMRECT++;
				showMrectAd(layout);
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
	public void showMrectAd(final LinearLayout layout)
	{
		try
		{
			if(connectionDetector.isConnectingToInternet())
			{
				// This works like the banner limit, counting AdMob and Facebook MRECT failures.
				if(cntDefaultStartappMRECT >= Global.adsBean.getFailed_request())
				{
					// The count is reset before StartApp is tried, so its failures restart the
					// rotation from zero.
					cntDefaultStartappMRECT	=	0;
					startAppMrectAds(layout);
				}
				else
				{
					// Same rotation as showBannerAd, driven by mrct_cnt and the MRECT flags; the
					// counter advances even when no placement ID was found.
					if(Global.getCustomAds().mrct_cnt==1 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob())
					{
						PlacementBean placeBean		=	Global.controller.selectPlacementData(getResources().getString(R.string.admob_mrect)+activityName);

						///Get ID dynamically
						if(placeBean!=null && !placeBean.getPlacement_id().equalsIgnoreCase(""))
						{
							admob_mrect_id=placeBean.getPlacement_id();
							adMobMrect(layout);
						}

						if(Global.getCustomAds().mrct_cnt==1 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook())
							Global.getCustomAds().mrct_cnt=2;

						if(Global.getCustomAds().mrct_cnt==1 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp())
							Global.getCustomAds().mrct_cnt=3;
					}
					else if(Global.getCustomAds().mrct_cnt==2 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook())
					{
						PlacementBean placeBean		=	Global.controller.selectPlacementData(getResources().getString(R.string.fb_mrect)+activityName);


						///Get ID dynamically
						if(placeBean!=null && !placeBean.getPlacement_id().equalsIgnoreCase(""))
						{
							fb_mrect_id=placeBean.getPlacement_id();
							fbMrectAds(layout);
						}

						if(Global.getCustomAds().mrct_cnt==2 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp())
							Global.getCustomAds().mrct_cnt=3;

						if(Global.getCustomAds().mrct_cnt==2 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob())
							Global.getCustomAds().mrct_cnt=1;
					}
					else if(Global.getCustomAds().mrct_cnt==3 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp())
					{
						startAppMrectAds(layout);

						if(Global.getCustomAds().mrct_cnt==3 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob())
							Global.getCustomAds().mrct_cnt=1;

						if(Global.getCustomAds().mrct_cnt==3 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook())
							Global.getCustomAds().mrct_cnt=2;
					}
					else
					{
						// When no MRECT network is enabled for the current turn, a banner fills
						// the same layout instead.
						showBannerAd(layout);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void showBannerAd(final LinearLayout layout)
	{
		try
		{
			if(connectionDetector.isConnectingToInternet())
			{
				// A failed_request limit of 0 or less sends every call straight to StartApp, since
				// the count starts at 0.
				if(cntDefaultStartapp >= Global.adsBean.getFailed_request())
				{
					startAppBanner(layout);

					cntDefaultStartapp	=	0;
				}
				else
				{
					// Picks the network bnr_cnt names if it is enabled and active; an empty or
					// missing placement ID means no ad this turn, but the counter still rotates.
					if(Global.getCustomAds().bnr_cnt==1 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob())
					{
						PlacementBean placeBean		=	Global.controller.selectPlacementData(getResources().getString(R.string.admob_banner)+activityName);

						///Get ID dynamically
						if(placeBean!=null && !placeBean.getPlacement_id().equalsIgnoreCase(""))
						{
							admob_banner_id=placeBean.getPlacement_id();
							adMobBanner(layout);
						}

						// Example: with bnr_cnt 1 and Facebook active, it becomes 2; with only
						// StartApp, it becomes 3; with neither, it stays 1 and AdMob is asked
						// again next time.
						if(Global.getCustomAds().bnr_cnt==1 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook())
							Global.getCustomAds().bnr_cnt=2;

						if(Global.getCustomAds().bnr_cnt==1 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp())
							Global.getCustomAds().bnr_cnt=3;
					}
					else if(Global.getCustomAds().bnr_cnt==2 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook())
					{
						PlacementBean placeBean		=	Global.controller.selectPlacementData(getResources().getString(R.string.fb_banner)+activityName);


						///Get ID dynamically
						if(placeBean!=null && !placeBean.getPlacement_id().equalsIgnoreCase(""))
						{
							fb_banner_id=placeBean.getPlacement_id();
							fbBannerAds(layout);
						}

						if(Global.getCustomAds().bnr_cnt==2 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp())
							Global.getCustomAds().bnr_cnt=3;

						if(Global.getCustomAds().bnr_cnt==2 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob())
							Global.getCustomAds().bnr_cnt=1;
					}
					else if(Global.getCustomAds().bnr_cnt==3 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp())
					{
						// With no network matching bnr_cnt, none of the branches runs and the
						// layout keeps its previous contents.
						startAppBanner(layout);

						if(Global.getCustomAds().bnr_cnt==3 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob())
							Global.getCustomAds().bnr_cnt=1;

						if(Global.getCustomAds().bnr_cnt==3 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook())
							Global.getCustomAds().bnr_cnt=2;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
