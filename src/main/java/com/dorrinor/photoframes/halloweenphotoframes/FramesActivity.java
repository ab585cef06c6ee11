/*
 * Runs a photo-frame editor. It loads a picked photo at reduced size with EXIF rotation, shows it
 * in a SandboxView over a chosen frame background, and lets the user tint it, flip it, run
 * RenderScript brightness, sepia, threshold and saturation filters, and add text stickers in
 * downloadable fonts. Slider and gallery handlers write into the shared photo, effectBmp or frame
 * background, then remove and re-add the sandbox view to show the change. Saving captures the
 * editing layout as a JPEG and passes its file name to ShareActivity, usually after an
 * interstitial. The rest rotates banner, medium-rectangle and interstitial ads across AdMob,
 * Facebook and StartApp using counters held in Global, and falls back to StartApp after repeated
 * failures.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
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
import com.turkialkhateeb.materialcolorpicker.ColorChooserDialog;
import com.turkialkhateeb.materialcolorpicker.ColorListener;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import rs.hellocompute.ScriptC_brightness;
import rs.hellocompute.ScriptC_saturation;
import rs.hellocompute.ScriptC_sepia;
import rs.hellocompute.ScriptC_thresholding;

import utils.ConnectionDetector;
import utils.PlacementBean;
import utils.functions;

public class FramesActivity extends AppCompatActivity {
    /**
     * Position in imageIDs of the frame now behind the photo; the effects gallery decodes this
     * drawable again so it can tint it.
     */
    int bgIndex;
    ImageView imgView, frame, effect, flip, text, text_color;
    /**
     * Filesystem path of the photo, resolved in onCreate. Both the working photo and the much
     * smaller effect thumbnails are decoded from it.
     */
    String path;
    Gallery ga, ga1;
    /**
     * Last tinted copy picked in the effects gallery. It starts as the same object as photo.
     */
    Bitmap effectBmp;
    ViewGroup _root;
    FrameLayout framelayout;
    ImageView save, saturation, threshold, sepia, bright;
    SeekBar seekBright, seekSaturation, seekThreshold, seekSepia_Depth, seekSepia_Intensity;
    LinearLayout topBar, topBar_Threshold, topBar_Sepia, topbar_Saturation, bottombar_main, bottombar_moreEffects;
    /**
     * Working image shared by most editors. The brightness, sepia and threshold filters copy their
     * output into it in place, flip replaces it, and the effects gallery tints a copy of it.
     */
    Bitmap photo;
    View sandboxView;
    /**
     * Class simple name, appended to each placement key looked up in Global.controller, so ad unit
     * ids are stored per screen.
     */
    String activityName = "";
    functions myFunction = null;
    private boolean isSttickerVisible = false;
    private StickerView stickerView;
    String fontName;
    String text_user;
    /**
     * Static slot for the text sticker being recolored or restyled; it is read again from
     * stickerView.getCurrentSticker() before each use.
     */
    private static TextSticker currentSelectedTextSticker;
    /**
     * Created on first use by getHandlerThreadHandler and reused for every later font request;
     * onDestroy quits its looper.
     */
    private Handler mHandler = null;
    public Typeface typefaceName;
    private TextSticker sticker;
    /**
     * Source selector from the launching intent: 2 means the pic extra is a content Uri, any other
     * value means it is already a file path.
     */
    int index = 0;
    /**
     * True while a panel may be open. onBackPressed reads it so the first back press closes panels
     * and only a later one asks whether to leave.
     */
    boolean isVisible = true;
    private RenderScript mRS;
    private Allocation mInAllocation;
    private Allocation mOutAllocation;
    /**
     * Number of saturation output buffers. Successive saturation runs write them in turn, 0, 1, 2,
     * 0 and so on.
     */
    private final int NUM_BITMAPS = 3;
    private int mCurrentBitmap = 0;
    /**
     * Output bitmaps sized and configured like photo. Each one backs a saturation output
     * allocation, so all of them must exist before createScript_Saturation runs.
     */
    private Bitmap[] mBitmapsOut;
    private ScriptC_brightness mScript;
    private RenderScript sepia_RS;
    private Allocation sepia_InAllocation;
    private Allocation sepia_OutAllocation;
    private ScriptC_sepia sepia_Script;
    private RenderScript threshold_RS;
    private Allocation threshold_InAllocation;
    private Allocation threshold_OutAllocation;
    private ScriptC_thresholding thresholding_Script;
    private RenderScript saturation_RS;
    private Allocation saturation_InAllocation;
    private Allocation[] saturation_OutAllocation;
    private ScriptC_saturation saturation_Script;
    public static int eW;
    /**
     * Decoded bitmap from the last get_Picture_smallBitmap call, before EXIF rotation.
     */
    Bitmap orgPhoto;
    private TextView _view;
    private int _xDelta;
    private int _yDelta;
    /**
     * Sixteen frame drawables. A position in the frames gallery is used directly as an index here.
     */
    public Integer[] imageIDs = { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4,
            R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9, R.drawable.n10, R.drawable.n11,
            R.drawable.n12, R.drawable.n13, R.drawable.n14, R.drawable.n15 };

    public static int eH;
    public static Matrix eM;
    /**
     * Font family names from resources, indexed by the typeface position that TextActivity
     * returns.
     */
    String[] fonts;
    /**
     * Set by a save and cleared when the frame or effect changes or when the save fails. While it
     * is non-null, save requests do nothing, so the same edit is not written twice.
     */
    File imgfilePath;
    int height;
    int width;
    ConnectionDetector connectionDetector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One try covers the whole setup, so a missing pic extra, an unreadable image or a missing
        // view all end in the catch below.
        try {
            connectionDetector = new ConnectionDetector(this);

            setContentView(R.layout.activity_frames_new);
            activityName = FramesActivity.class.getSimpleName();
            myFunction = new functions();

            // Interstitials are preloaded only when online and after the ad settings have been
            // fetched; loadAllInterstital picks the network from the shared rotation counter.
            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {
                loadAllInterstital();
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;
            stickerView = (StickerView) findViewById(R.id.sticker_view);

            // Each corner icon is bound to one action: close at top left deletes the sticker,
            // scale at bottom right zooms it, flip at top right mirrors it.
            BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                    ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                    BitmapStickerIcon.LEFT_TOP);
            deleteIcon.setIconEvent(new DeleteIconEvent());

            BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                    ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                    BitmapStickerIcon.RIGHT_BOTOM);
            zoomIcon.setIconEvent(new ZoomIconEvent());

            BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                    ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                    BitmapStickerIcon.RIGHT_TOP);
            flipIcon.setIconEvent(new FlipHorizontallyEvent());

            stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            stickerView.setConstrained(true);
            // Any touch unlocks the view again after setGridviewInvisible has locked it. Returning
            // false lets the StickerView still handle the gesture itself.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });

            fonts = getResources().getStringArray(R.array.family_names);
            _root = (ViewGroup) findViewById(R.id.galleryImageLayout);
            framelayout = (FrameLayout) findViewById(R.id.camera_preview1);
            imgView = (ImageView) findViewById(R.id.imgFrames);
            text_color = (ImageView) this.findViewById(R.id.btn_BackColor);
            frame = (ImageView) this.findViewById(R.id.frame);
            effect = (ImageView) this.findViewById(R.id.effect);
            flip = (ImageView) this.findViewById(R.id.flipImg);
            text = (ImageView) this.findViewById(R.id.text);

            save = (ImageView) this.findViewById(R.id.save);
            bright = (ImageView) this.findViewById(R.id.brightness);
            sepia = (ImageView) this.findViewById(R.id.sepia);
            threshold = (ImageView) this.findViewById(R.id.threshold);
            saturation = (ImageView) this.findViewById(R.id.saturation);

            seekBright = (SeekBar) this.findViewById(R.id.sb_bright);
            seekSepia_Depth = (SeekBar) this.findViewById(R.id.sb_depth);
            seekSepia_Intensity = (SeekBar) this.findViewById(R.id.sb_intensity);
            seekThreshold = (SeekBar) this.findViewById(R.id.sb_threshold);
            seekSaturation = (SeekBar) this.findViewById(R.id.sb_saturation);

            topBar = (LinearLayout) this.findViewById(R.id.topBar_Brightness);
            topBar_Sepia = (LinearLayout) this.findViewById(R.id.topBar_Sepia);
            topBar_Threshold = (LinearLayout) this.findViewById(R.id.topBar_Threshold);
            topbar_Saturation = (LinearLayout) this.findViewById(R.id.topBar_Saturation);
            bottombar_main = (LinearLayout) this.findViewById(R.id.bottombar_Main);
            bottombar_moreEffects = (LinearLayout) this.findViewById(R.id.bottombar_MoreEffects);

            // Hides both galleries, then opens the color picker only when the selected sticker is
            // text; otherwise asks the user to select text first.
            text_color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ga.setVisibility(View.GONE);
                    ga1.setVisibility(View.GONE);
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        currentSelectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        showColorPickDialogue();
                    } else {
                        Toast.makeText(FramesActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The four filter buttons share one pattern: hide both galleries and the other three
            // filter bars, toggle this filter's bar, and set isVisible so that back closes panels
            // first.
            bright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ga.setVisibility(View.GONE);
                    ga1.setVisibility(View.GONE);
                    topBar_Sepia.setVisibility(View.GONE);
                    topBar_Threshold.setVisibility(View.GONE);
                    topbar_Saturation.setVisibility(View.GONE);
                    if (topBar.getVisibility() == View.VISIBLE) {
                        topBar.setVisibility(View.GONE);
                    } else {
                        topBar.setVisibility(View.VISIBLE);
                    }
                    isVisible = true;
                }
            });

            sepia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ga.setVisibility(View.GONE);
                    ga1.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    topBar_Threshold.setVisibility(View.GONE);
                    topbar_Saturation.setVisibility(View.GONE);
                    if (topBar_Sepia.getVisibility() == View.VISIBLE) {
                        topBar_Sepia.setVisibility(View.GONE);
                    } else {
                        topBar_Sepia.setVisibility(View.VISIBLE);
                    }
                    isVisible = true;
                }
            });

            threshold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ga.setVisibility(View.GONE);
                    ga1.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    topBar_Sepia.setVisibility(View.GONE);
                    topbar_Saturation.setVisibility(View.GONE);
                    if (topBar_Threshold.getVisibility() == View.VISIBLE) {
                        topBar_Threshold.setVisibility(View.GONE);
                    } else {
                        topBar_Threshold.setVisibility(View.VISIBLE);
                    }
                    isVisible = true;
                }
            });

            saturation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ga.setVisibility(View.GONE);
                    ga1.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    topBar_Sepia.setVisibility(View.GONE);
                    topBar_Threshold.setVisibility(View.GONE);
                    if (topbar_Saturation.getVisibility() == View.VISIBLE) {
                        topbar_Saturation.setVisibility(View.GONE);
                    } else {
                        topbar_Saturation.setVisibility(View.VISIBLE);
                    }
                    isVisible = true;
                }
            });

            Intent intent = getIntent();
            // getExtras() must be non-null here. A missing index reads as 0, which takes the
            // file-path branch.
            index = intent.getExtras().getInt("index");
            if (index == 2) {
                // For index 2 the pic extra is a content Uri, and the file path comes from its
                // DATA column. A null cursor or an empty result throws, which the outer catch
                // turns into closing the screen.
                Uri uri = Uri.parse(intent.getExtras().getString("pic"));
                String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.DATA };

                Cursor imageCursor = getContentResolver().query(uri, projection, null, null, null);
                imageCursor.moveToFirst();
                int dataColumnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                path = imageCursor.getString(dataColumnIndex);
                imageCursor.close();
                photo = get_Picture_smallBitmap(path);

            } else if (index == 0) {
                path = intent.getExtras().getString("pic");
            } else {
                path = intent.getExtras().getString("pic");
            }

            // Decoded at reduced size with EXIF rotation applied. effectBmp starts as the same
            // object, so both names share one bitmap until an effect is picked.
            photo = get_Picture_smallBitmap(path);
            effectBmp = photo;
            // SandboxView shows the photo inside framelayout. Later changes go through its static
            // setBitmap, followed by a remove and re-add of the view.
            sandboxView = new SandboxView(this, photo);
            framelayout.addView(sandboxView);

            ga = (Gallery) findViewById(R.id.myGallery);
            ga.setAdapter(new MyFramesAdapter(this));
            ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a frame puts the matching drawable behind the photo and clears
                    // imgfilePath, so the changed picture can be saved again.
                    bgIndex = position;
                    imgView.setBackgroundResource(imageIDs[bgIndex]);
                    imgfilePath = null;
                }
            });

            // Each createScript call wraps photo in its own allocations, so photo must be loaded
            // first. These setProgress calls run before the listeners below are attached, so they
            // only place the thumbs and run no filter.
            createScript();
            seekBright.setProgress(0);

            createScript_Sepia();
            seekSepia_Depth.setProgress(20);
            seekSepia_Intensity.setProgress(50);

            createScript_Threshold();
            seekThreshold.setProgress(20);

            // The output bitmaps must exist before createScript_Saturation, which wraps each of
            // them in an allocation.
            mBitmapsOut = new Bitmap[NUM_BITMAPS];
            for (int i = 0; i < NUM_BITMAPS; i++) {
                mBitmapsOut[i] = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), photo.getConfig());
            }
            mCurrentBitmap += (mCurrentBitmap + 1) % NUM_BITMAPS;

            createScript_Saturation();
            seekSaturation.setProgress(50);

            seekBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean arg2) {
                    // Progress is scaled by 1/255, so 128 gives about 0.502. The filter output is
                    // copied into photo, then the sandbox view is removed and re-added to show it.
                    mScript.set_brightness((float) (progress / 255.0));
                    apply();
                    SandboxView.setBitmap(photo);
                    framelayout.removeView(sandboxView);
                    framelayout.addView(sandboxView);
                }
            });

            seekSepia_Depth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean arg2) {
                    // Both sepia parameters are set on every change, reading the other slider's
                    // current position, because only the moved slider's value arrives here. For
                    // example, depth 20 and intensity 50 give about 0.078 and 0.196.
                    sepia_Script.set_depth((float) (progress / 255.0));
                    sepia_Script.set_intensity((float) (seekSepia_Intensity.getProgress() / 255.0));
                    apply_sepia();
                    SandboxView.setBitmap(photo);
                    framelayout.removeView(sandboxView);
                    framelayout.addView(sandboxView);
                }
            });

            seekSepia_Intensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean arg2) {
                    sepia_Script.set_depth((float) (seekSepia_Depth.getProgress() / 255.0));
                    sepia_Script.set_intensity((float) (progress / 255.0));
                    apply_sepia();
                    SandboxView.setBitmap(photo);
                    framelayout.removeView(sandboxView);
                    framelayout.addView(sandboxView);
                }
            });

            seekThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean arg2) {
                    // Uses the same 1/255 scale as brightness, and the thresholded result
                    // overwrites photo in place.
                    thresholding_Script.set_threshold((float) (progress / 255.0));
                    apply_threshold();
                    SandboxView.setBitmap(photo);
                    framelayout.removeView(sandboxView);
                    framelayout.addView(sandboxView);
                }
            });

            seekSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean arg2) {
                    // Progress maps to a factor of 2 × progress / 100: 50 gives 1.0, 0 gives 0.0
                    // and 100 gives 2.0. The pass runs in a RenderScriptTask away from the main
                    // thread.
                    updateImage((float) (2.0 * (progress / 100.0)));
                }
            });

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the frames gallery and closes the effects gallery and all four
                    // filter bars.
                    ga1.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    topBar_Sepia.setVisibility(View.GONE);
                    topBar_Threshold.setVisibility(View.GONE);
                    topbar_Saturation.setVisibility(View.GONE);

                    if (ga.getVisibility() == View.VISIBLE) {
                        ga.setVisibility(View.GONE);
                    } else {
                        ga.setVisibility(View.VISIBLE);
                    }
                    isVisible = true;

                }
            });

            flip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ga.setVisibility(View.GONE);
                        ga1.setVisibility(View.GONE);
                        topBar.setVisibility(View.GONE);
                        topBar_Sepia.setVisibility(View.GONE);
                        topBar_Threshold.setVisibility(View.GONE);
                        topbar_Saturation.setVisibility(View.GONE);
                        // flipImage's result replaces photo. If it throws, the exception is logged
                        // and the previous photo stays on screen.
                        photo = myFunction.flipImage(photo);
                        SandboxView.setBitmap(photo);
                        framelayout.removeView(sandboxView);
                        framelayout.addView(sandboxView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // A separate decode aimed at about 30 px feeds the effect thumbnails, which keeps the
            // 59 tinted copies small. It also updates the static fields eW, eH and eM.
            Bitmap retrivedBitmap = decodeBitmapFromPath(path);
            ga1 = (Gallery) findViewById(R.id.myGallery1);
            ga1.setAdapter(new MyEffectsAdapter(this, retrivedBitmap));
            ga1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen effect is applied to photo and to a fresh decode of the current
                    // frame, so both get the same tint. photo itself stays as it was, and the
                    // tinted copy is kept in effectBmp. Position 0 returns both inputs untinted.
                    effectBmp = giveEffectToBitmap(photo, position);
                    SandboxView.setBitmap(effectBmp);
                    framelayout.removeView(sandboxView);
                    framelayout.addView(sandboxView);
                    imgfilePath = null;
                    Bitmap bg = BitmapFactory.decodeResource(getResources(), imageIDs[bgIndex]);

                    Bitmap frameWithEffect = giveEffectToBitmap(bg, position);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), frameWithEffect);
                    imgView.setBackground(ob);
                }
            });

            effect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ga.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    topBar_Sepia.setVisibility(View.GONE);
                    topBar_Threshold.setVisibility(View.GONE);
                    topbar_Saturation.setVisibility(View.GONE);
                    // Toggles the effects gallery and closes the frames gallery and every filter
                    // bar.
                    if (ga1.getVisibility() == View.VISIBLE) {
                        ga1.setVisibility(View.GONE);
                    } else {
                        ga1.setVisibility(View.VISIBLE);
                    }
                    isVisible = true;

                }
            });

            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ga.setVisibility(View.GONE);
                    ga1.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    topBar_Sepia.setVisibility(View.GONE);
                    topBar_Threshold.setVisibility(View.GONE);
                    topbar_Saturation.setVisibility(View.GONE);

                    // Opens TextActivity with request code 1. The typed text, font index and color
                    // come back in onActivityResult, where the sticker is created.
                    Intent intent_text = new Intent(getApplicationContext(), TextActivity.class);
                    startActivityForResult(intent_text, 1);
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves only while imgfilePath is null. Panels are hidden and stickers locked
                    // before _root is captured into a bitmap.
                    if (imgfilePath == null) {
                        setGridviewInvisible();
                        saveImage(functions.loadBitmapFromView(_root));

                    }
                }
            });

        } catch (Exception e) {
            // A screen whose buttons were never wired can do nothing, so it closes with a message.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    protected void apply() {
        // Invoking the script

        mScript.invoke_filter();
        // Copies the brightness output into photo, which must keep the size it had when
        // createScript built the allocations.
        mOutAllocation.copyTo(photo);
    }

    protected void apply_saturation() {
    }

    // apply Sepia Effect
    protected void apply_sepia() {
        // Invoking the script
        sepia_Script.invoke_filter();
        // Copies the sepia output into photo with the same size requirement as brightness.
        sepia_OutAllocation.copyTo(photo);
    }

    // apply Threshold Effect
    protected void apply_threshold() {
        // Invoking the script
        thresholding_Script.invoke_filter();
        // Copies the threshold output into photo with the same size requirement.
        threshold_OutAllocation.copyTo(photo);
    }

    private void createScript() { // Creating a renderscript for brightness
        // Builds a RenderScript context, an input allocation filled from photo and an output
        // allocation of the same type. It then binds both allocations and the script object itself
        // to the script's globals gIn, gOut and gScript.
        mRS = RenderScript.create(this);
        mInAllocation = Allocation.createFromBitmap(mRS, photo, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        mOutAllocation = Allocation.createTyped(mRS, mInAllocation.getType());
        mScript = new ScriptC_brightness(mRS, getResources(), R.raw.brightness);

        mScript.set_gIn(mInAllocation);
        mScript.set_gOut(mOutAllocation);
        mScript.set_gScript(mScript);
    }

    private void createScript_Sepia() { // Creating a renderscript for Sepia
        // Same setup as createScript, with its own context and allocations for sepia.
        sepia_RS = RenderScript.create(this);
        sepia_InAllocation = Allocation.createFromBitmap(sepia_RS, photo, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        sepia_OutAllocation = Allocation.createTyped(sepia_RS, sepia_InAllocation.getType());
        sepia_Script = new ScriptC_sepia(sepia_RS, getResources(), R.raw.sepia);

        sepia_Script.set_gIn(sepia_InAllocation);
        sepia_Script.set_gOut(sepia_OutAllocation);
        sepia_Script.set_gScript(sepia_Script);
    }

    private void createScript_Threshold() { // Creating a renderscript for Threshold
        // Same setup again, with its own context and allocations for threshold.
        threshold_RS = RenderScript.create(this);
        threshold_InAllocation = Allocation.createFromBitmap(threshold_RS, photo, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        threshold_OutAllocation = Allocation.createTyped(threshold_RS, threshold_InAllocation.getType());
        thresholding_Script = new ScriptC_thresholding(threshold_RS, getResources(), R.raw.thresholding);

        thresholding_Script.set_gIn(threshold_InAllocation);
        thresholding_Script.set_gOut(threshold_OutAllocation);
        thresholding_Script.set_gScript(thresholding_Script);
    }

    private void requestDownload(String fontName) {
        // Fetches the named family from the Google Fonts provider, checked against the certificate
        // array in resources. On success it restyles the selected text sticker, if there is one,
        // and redraws. A failure only shows a toast with the reason code.
        String query = new QueryBuilder(fontName).build();

        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query,
                R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                typefaceName = typeface;

                if (stickerView.getCurrentSticker() instanceof TextSticker) {

                    currentSelectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    currentSelectedTextSticker.setTypeface(typefaceName);

                    stickerView.replace(currentSelectedTextSticker);
                    stickerView.invalidate();
                }

            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                Toast.makeText(FramesActivity.this, getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();
            }
        }, getHandlerThreadHandler());
    }

    private void requestDownloadAddNew() {
        // Reads fontName and text_user, so onActivityResult must set them before calling. On
        // success a new centered text sticker is built and added; Constants.shader, when set, is
        // used instead of the selected color.
        String query = new QueryBuilder(fontName).build();

        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query,
                R.array.com_google_android_gms_fonts_certs);

        FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                typefaceName = typeface;

                sticker = new TextSticker(FramesActivity.this);
                sticker.setDrawable(
                        ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                sticker.setText(text_user);
                sticker.setTypeface(typefaceName);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);

                if (Constants.shader != null) {
                    sticker.setShader(Constants.shader);
                } else {
                    sticker.setTextColor(Constants.selected_text_color);
                }

                sticker.resizeText();

                stickerView.addSticker(sticker);

            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                Toast.makeText(FramesActivity.this, getString(R.string.request_failed, reason), Toast.LENGTH_LONG).show();
            }
        }, getHandlerThreadHandler());
    }

    private Handler getHandlerThreadHandler() {
        // Creates the fonts HandlerThread once and returns the same handler afterwards. The thread
        // keeps running until onDestroy quits its looper.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two results are handled: request 1 brings text settings from TextActivity, and request 5
        // brings the leave-confirmation choice. Other codes and non-OK results only reach super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                try {

                    text_user = data.getStringExtra("text");
                    Constants.selected_text_position = data.getExtras().getInt("textTypeface");
                    // A font index outside fonts throws and is caught below, so no sticker is
                    // added.
                    fontName = fonts[Constants.selected_text_position];
                    Constants.selected_text_color = data.getExtras().getInt("textColor");
                    requestDownloadAddNew();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == 5) {

                // Code 11 saves, and saveImage then moves on to sharing. Code 12 frees photo and
                // finishes without saving. Other values do nothing, and the code extra must be
                // present.
                String code = data.getStringExtra("code");
                if (code.equals("11")) {
                    try {
                        if (imgfilePath == null) {
                            setGridviewInvisible();
                            saveImage(functions.loadBitmapFromView(_root));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code.equals("12")) {
                    if (photo != null) {
                        // photo is recycled before finishing, so nothing may draw it afterwards.
                        photo.recycle();
                    }
                    System.gc();
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setGridviewInvisible() {
        // Closes both galleries and all four filter bars, locks the stickers and clears isVisible,
        // so the next back press asks before leaving. The null checks let it run even if onCreate
        // stopped part way.
        try {
            if (ga != null) {
                ga.setVisibility(View.GONE);
            }
            if (ga1 != null) {
                ga1.setVisibility(View.GONE);
            }
            if (topBar != null) {
                topBar.setVisibility(View.GONE);
            }
            if (topBar_Sepia != null) {
                topBar_Sepia.setVisibility(View.GONE);
            }
            if (topBar_Threshold != null) {
                topBar_Threshold.setVisibility(View.GONE);
            }
            if (topbar_Saturation != null) {
                topbar_Saturation.setVisibility(View.GONE);
            }

            if (stickerView != null) {
                stickerView.setLocked(true);
            }

            isVisible = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap get_Picture_smallBitmap(String file_path) {
        // Getting out image size
        int imageSampleSize;
        // Chooses a sample size from the file's byte length divided by 10000. For example, a
        // 3,000,000-byte file gives 300, which falls in the band above 250 and below 1500 and
        // decodes at a quarter of the width and height.
        File big_photo = new File(file_path);
        long sizeKB = getFileSize(big_photo);
        sizeKB = sizeKB / 10000;

        // Bands after division: up to 50 gives 1, up to 250 gives 2, below 1500 gives 4, below
        // 3000 gives 8, 3000 to 4500 gives 12 and above that 16. BitmapFactory rounds a
        // non-power-of-two such as 12 down to 8.
        if (sizeKB > 50) {
            if (sizeKB > 50 && sizeKB <= 250)
                imageSampleSize = 2;
            else if (sizeKB > 250 && sizeKB < 1500)
                imageSampleSize = 4;
            else if (sizeKB >= 1500 && sizeKB < 3000)
                imageSampleSize = 8;
            else if (sizeKB >= 3000 && sizeKB <= 4500)
                imageSampleSize = 12;
            else if (sizeKB >= 4500)
                imageSampleSize = 16;
            else
                imageSampleSize = 1;
        } else
            imageSampleSize = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = imageSampleSize;

        // A failed decode returns null, and the createBitmap calls below then throw to the caller.
        Bitmap bitmap = BitmapFactory.decodeFile(file_path, options);
        orgPhoto = bitmap;

        ExifInterface ei = null;
        try {
            // If EXIF cannot be read, the orientation falls back to normal and the bitmap is only
            // copied.
            ei = new ExifInterface(file_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = ei == null ? ExifInterface.ORIENTATION_NORMAL : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Bitmap rotatedBitmap = null;
        Matrix matrix = new Matrix();
        // Only 90, 180 and 270 degree rotations are applied. Mirrored and other EXIF orientations
        // take the default branch and keep their decoded pixels.
        switch (orientation) {

        case ExifInterface.ORIENTATION_ROTATE_90:
            matrix.postRotate(90);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            matrix.postRotate(180);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            matrix.postRotate(270);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            break;
        default:
            matrix.postRotate(0);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            break;
        }
        return rotatedBitmap;

    }

    public long getFileSize(File file) {
        // Returns 0 for a null or missing file and the byte length for a plain file. For a
        // directory it walks breadth-first, adding each entry's length and queueing
        // subdirectories; a directory that cannot be listed adds nothing.
        if (file == null || !file.exists())
            return 0;
        if (!file.isDirectory())
            return file.length();
        final List<File> dirs = new LinkedList<File>();
        dirs.add(file);
        long result = 0;
        while (!dirs.isEmpty()) {
            final File dir = dirs.remove(0);
            if (!dir.exists())
                continue;
            final File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0)
                continue;
            for (final File child : listFiles) {
                result += child.length();
                if (child.isDirectory())
                    dirs.add(child);
            }
        }
        return result;
    }

    public Bitmap decodeBitmapFromPath(String filePath) {

        // Decodes twice. The first pass reads bounds only, to choose a sample size for a 30 × 30
        // target; the second pass reads the pixels.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 30, 30);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        Bitmap bit = BitmapFactory.decodeFile(filePath, options);
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotationInDegrees = 0;
            Matrix matrix = new Matrix();
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationInDegrees = 90;
                matrix.postRotate(rotationInDegrees);
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationInDegrees = 180;
                matrix.postRotate(rotationInDegrees);
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationInDegrees = 270;
                matrix.postRotate(rotationInDegrees);
            }
            // The rotated size and rotation matrix are kept in static fields after the rotation.
            bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
            eW = bit.getWidth();
            eH = bit.getHeight();
            eM = matrix;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bit;

    }

    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {
        // Doubles the sample size while both half-dimensions divided by it stay above the target.
        // For 4000 × 3000 with a 30 × 30 target, the halves are 2000 × 1500; 32 still leaves 62
        // and 46, so the loop reaches 64, where 1500 / 64 = 23 stops it. An image already within
        // the target returns 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // save image in gallery
    private void saveImage(Bitmap bitmap) {
        try {
            // The name is a yyyyMMdd_HHmmss timestamp plus _Image. The JPEG is compressed at
            // quality 100 into memory before any file is touched.
            String filename1 = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_Image";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // The target folder is external storage plus the app_file_path string, created if it
            // does not exist yet.
            File wallpaperDirectory1 = new File(
                    (Environment.getExternalStorageDirectory() + getResources().getString(R.string.app_file_path)));
            if (!wallpaperDirectory1.isDirectory()) {
                wallpaperDirectory1.mkdirs();
            }
            // imgfilePath is set before writing, and both catch blocks reset it to null so the
            // user can try again.
            imgfilePath = new File(wallpaperDirectory1, "" + filename1 + ".jpg");
            MakeSureFileWasCreatedThenMakeAvabile(imgfilePath);
            imgfilePath.createNewFile();
            FileOutputStream fo = new FileOutputStream(imgfilePath);
            fo.write(bytes.toByteArray());
            fo.close();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_save), Toast.LENGTH_SHORT)
                    .show();

            Intent i = new Intent(this, ShareActivity.class);
            // Only the file name, not the directory, is passed to ShareActivity.
            i.putExtra("ImagePath", "" + filename1 + ".jpg");

            // Online, the share screen opens through the interstitial flow with flag true, so this
            // screen finishes afterwards. Offline it opens at once and this screen finishes.
            if (connectionDetector.isConnectingToInternet()) {
                showInterstitialAd(i, 0, true);
            } else {
                startActivity(i);
                finish();
            }

        } catch (IOException e) {
            e.printStackTrace();
            imgfilePath = null;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            imgfilePath = null;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void MakeSureFileWasCreatedThenMakeAvabile(File file) {
        // Asks the media scanner to index the given path. The completion callback does nothing.
        MediaScannerConnection.scanFile(FramesActivity.this, new String[] { file.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    @SuppressWarnings("deprecation")
    public Bitmap giveEffectToBitmap(Bitmap bitmap, int effectNumber) {
        // Maps positions 0 to 58 of the effects gallery to one tint each. Position 0 and any value
        // out of range return the input object itself, 2 is grayscale, and every other position
        // multiplies the channels by a fixed color through changeBitmapColor.
        switch (effectNumber) {
        case 0:
            break;
        case 1:
            bitmap = changeBitmapColor(bitmap, Color.rgb(213, 216, 220));
            break;
        case 2:
            bitmap = blackAndWhiteColor(bitmap);
            break;
        case 3:
            bitmap = changeBitmapColor(bitmap, Color.LTGRAY);
            break;
        case 4:
            bitmap = changeBitmapColor(bitmap, Color.rgb(242, 215, 213));
            break;
        case 5:
            bitmap = changeBitmapColor(bitmap, Color.rgb(230, 176, 170));
            break;
        case 6:
            bitmap = changeBitmapColor(bitmap, Color.rgb(217, 136, 128));
            break;
        case 7:
            bitmap = changeBitmapColor(bitmap, Color.rgb(250, 219, 216));
            break;
        case 8:
            bitmap = changeBitmapColor(bitmap, Color.rgb(245, 183, 177));
            break;
        case 9:
            bitmap = changeBitmapColor(bitmap, Color.rgb(241, 148, 138));
            break;
        case 10:
            bitmap = changeBitmapColor(bitmap, Color.rgb(235, 222, 240));
            break;
        case 11:
            bitmap = changeBitmapColor(bitmap, Color.rgb(215, 189, 226));
            break;
        case 12:
            bitmap = changeBitmapColor(bitmap, Color.rgb(232, 218, 239));
            break;
        case 13:
            bitmap = changeBitmapColor(bitmap, Color.rgb(210, 180, 222));
            break;
        case 14:
            bitmap = changeBitmapColor(bitmap, Color.rgb(187, 143, 206));
            break;
        case 15:
            bitmap = changeBitmapColor(bitmap, Color.rgb(212, 230, 241));
            break;
        case 16:
            bitmap = changeBitmapColor(bitmap, Color.rgb(169, 204, 227));
            break;
        case 17:
            bitmap = changeBitmapColor(bitmap, Color.rgb(127, 179, 213));
            break;
        case 18:
            bitmap = changeBitmapColor(bitmap, Color.rgb(214, 234, 248));
            break;
        case 19:
            bitmap = changeBitmapColor(bitmap, Color.rgb(174, 214, 241));
            break;
        case 20:
            bitmap = changeBitmapColor(bitmap, Color.rgb(133, 193, 233));
            break;
        case 21:
            bitmap = changeBitmapColor(bitmap, Color.rgb(209, 242, 235));
            break;
        case 22:
            bitmap = changeBitmapColor(bitmap, Color.rgb(163, 228, 215));
            break;
        case 23:
            bitmap = changeBitmapColor(bitmap, Color.rgb(118, 215, 196));
            break;
        case 24:
            bitmap = changeBitmapColor(bitmap, Color.rgb(208, 236, 231));
            break;
        case 25:
            bitmap = changeBitmapColor(bitmap, Color.rgb(162, 217, 206));
            break;
        case 26:
            bitmap = changeBitmapColor(bitmap, Color.rgb(115, 198, 182));
            break;
        case 27:
            bitmap = changeBitmapColor(bitmap, Color.rgb(212, 239, 223));
            break;
        case 28:
            bitmap = changeBitmapColor(bitmap, Color.rgb(169, 223, 191));
            break;
        case 29:
            bitmap = changeBitmapColor(bitmap, Color.rgb(125, 206, 160));
            break;
        case 30:
            bitmap = changeBitmapColor(bitmap, Color.rgb(213, 245, 227));
            break;
        case 31:
            bitmap = changeBitmapColor(bitmap, Color.rgb(171, 235, 198));
            break;
        case 32:
            bitmap = changeBitmapColor(bitmap, Color.rgb(130, 224, 170));
            break;
        case 33:
            bitmap = changeBitmapColor(bitmap, Color.rgb(252, 243, 207));
            break;
        case 34:
            bitmap = changeBitmapColor(bitmap, Color.rgb(249, 231, 159));
            break;
        case 35:
            bitmap = changeBitmapColor(bitmap, Color.rgb(247, 220, 111));
            break;
        case 36:
            bitmap = changeBitmapColor(bitmap, Color.rgb(253, 235, 208));
            break;
        case 37:
            bitmap = changeBitmapColor(bitmap, Color.rgb(250, 215, 160));
            break;
        case 38:
            bitmap = changeBitmapColor(bitmap, Color.rgb(248, 196, 113));
            break;
        case 39:
            bitmap = changeBitmapColor(bitmap, Color.rgb(250, 229, 211));
            break;
        case 40:
            bitmap = changeBitmapColor(bitmap, Color.rgb(245, 203, 167));
            break;
        case 41:
            bitmap = changeBitmapColor(bitmap, Color.rgb(240, 178, 122));
            break;
        case 42:
            bitmap = changeBitmapColor(bitmap, Color.rgb(246, 221, 204));
            break;
        case 43:
            bitmap = changeBitmapColor(bitmap, Color.rgb(237, 187, 153));
            break;
        case 44:
            bitmap = changeBitmapColor(bitmap, Color.rgb(229, 152, 102));
            break;
        case 45:
            bitmap = changeBitmapColor(bitmap, Color.rgb(242, 243, 244));
            break;
        case 46:
            bitmap = changeBitmapColor(bitmap, Color.rgb(229, 231, 233));
            break;
        case 47:
            bitmap = changeBitmapColor(bitmap, Color.rgb(215, 219, 221));
            break;
        case 48:
            bitmap = changeBitmapColor(bitmap, Color.rgb(234, 237, 237));
            break;
        case 49:
            bitmap = changeBitmapColor(bitmap, Color.rgb(213, 219, 219));
            break;
        case 50:
            bitmap = changeBitmapColor(bitmap, Color.rgb(191, 201, 202));
            break;
        case 51:
            bitmap = changeBitmapColor(bitmap, Color.rgb(229, 232, 232));
            break;
        case 52:
            bitmap = changeBitmapColor(bitmap, Color.rgb(204, 209, 209));
            break;
        case 53:
            bitmap = changeBitmapColor(bitmap, Color.rgb(178, 186, 187));
            break;
        case 54:
            bitmap = changeBitmapColor(bitmap, Color.rgb(214, 219, 223));
            break;
        case 55:
            bitmap = changeBitmapColor(bitmap, Color.rgb(174, 182, 191));
            break;
        case 56:
            bitmap = changeBitmapColor(bitmap, Color.rgb(133, 146, 158));
            break;
        case 57:
            bitmap = changeBitmapColor(bitmap, Color.rgb(171, 178, 185));
            break;
        case 58:
            bitmap = changeBitmapColor(bitmap, Color.rgb(128, 139, 150));
            break;
        default:
            break;
        }
        return bitmap;
    }

    public Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth() - 1,
                sourceBitmap.getHeight() - 1);
        Paint paint = new Paint();
        // LightingColorFilter multiplies each channel by the tint channel over 255 and adds 1. For
        // example, red 200 under the case 1 tint of 213 becomes 200 × 213 / 255 + 1, about 168.
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        canvas.save();
        canvas.restore();

        return resultBitmap;
    }

    private Bitmap blackAndWhiteColor(Bitmap mybitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 maps each pixel to gray. The filter is drawn onto a mutable ARGB_8888 copy,
        // leaving the input bitmap as it was.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        Bitmap result = mybitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas myCanvas = new Canvas(result);
        myCanvas.drawBitmap(result, 0, 0, paint);

        return result;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes panels through setGridviewInvisible. Once nothing is
        // open, ConfirmLeaveBeforeSave opens with request code 5, whose answer onActivityResult
        // handles.
        if (isVisible) {
            setGridviewInvisible();
        } else {
            Intent i = new Intent(FramesActivity.this, ConfirmLeaveBeforeSave.class);
            startActivityForResult(i, 5);
        }
    }

    @SuppressWarnings("deprecation")
    private class RenderScriptTask extends AsyncTask<Float, Integer, Integer> {
        Boolean issued = false;

        protected Integer doInBackground(Float... values) {
            // -1 marks a task cancelled before it began work; updateView then shows nothing.
            int index = -1;
            if (isCancelled() == false) {
                issued = true;
                index = mCurrentBitmap;
                saturation_Script.set_saturationValue(values[0]);
                saturation_Script.forEach_saturation(saturation_InAllocation, saturation_OutAllocation[index]);
                saturation_OutAllocation[index].copyTo(mBitmapsOut[index]);
                mCurrentBitmap = (mCurrentBitmap + 1) % NUM_BITMAPS;
            }
            return index;
        }

        void updateView(Integer result) {
            if (result != -1) {
                SandboxView.setBitmap(mBitmapsOut[result]);
                framelayout.removeView(sandboxView);
                framelayout.addView(sandboxView);

            }
        }

        protected void onPostExecute(Integer result) {
            updateView(result);
        }

        /**
         * cancel(false) does not stop a pass that is already running, and AsyncTask then calls
         * onCancelled instead of onPostExecute. issued lets such a finished pass still be shown.
         */
        protected void onCancelled(Integer result) {
            if (issued)
                updateView(result);
        }
    }

    private void createScript_Saturation() {
        // Creating a renderscript for Saturation
        saturation_RS = RenderScript.create(this);
        // One input allocation is made from photo and one output allocation from each mBitmapsOut
        // entry, so mBitmapsOut must already be filled.
        saturation_InAllocation = Allocation.createFromBitmap(saturation_RS, photo);

        saturation_OutAllocation = new Allocation[NUM_BITMAPS];
        for (int i = 0; i < NUM_BITMAPS; i++) {
            saturation_OutAllocation[i] = Allocation.createFromBitmap(saturation_RS, mBitmapsOut[i]);
        }
        saturation_Script = new ScriptC_saturation(saturation_RS);
    }

    // Saturation TASK
    RenderScriptTask currentTask = null;

    private void updateImage(float value) {
        // Asks the previous task to cancel without interrupting it, then starts a new one with the
        // latest factor.
        if (currentTask != null) {
            currentTask.cancel(false);
        }
        currentTask = new RenderScriptTask();
        currentTask.execute(value);
    }

    //Contrast and brightness effect
    public static Bitmap changeBitmapContrastBrightness(Bitmap src, float contrast, float brightness) {
        // Scales R, G and B by contrast and adds brightness, leaving alpha as it is. For example,
        // contrast 1.5 and brightness 10 turn a channel of 100 into 160. A source without a config
        // is drawn into ARGB_8888.
        ColorMatrix cm = new ColorMatrix(new float[] { contrast, 0, 0, 0, brightness, 0, contrast, 0, 0, brightness, 0,
                0, contrast, 0, brightness, 0, 0, 0, 1, 0 });

        Bitmap ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);

        return ret;

    }


    public void showColorPickDialogue() {
        // A chosen color becomes the shared default for new text. It also clears Constants.shader,
        // so the solid color takes effect on the selected text sticker.
        ColorChooserDialog colorChooserDialog = new ColorChooserDialog(this);
        colorChooserDialog.setTitle(R.string.title_color);
        colorChooserDialog.setColorListener(new ColorListener() {
            @Override
            public void OnColorClick(View v, int color) {
                Constants.selected_text_color = color;

                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    currentSelectedTextSticker = (TextSticker) stickerView.getCurrentSticker();

                    currentSelectedTextSticker.setTextColor(Constants.selected_text_color);

                    Constants.shader = null;
                    currentSelectedTextSticker.setShader(Constants.shader);

                    stickerView.replace(currentSelectedTextSticker);
                    stickerView.invalidate();

                }
            }
        });
        colorChooserDialog.show();
    }

    public void NoClick(View v) {
    }

    /**
     * Supplies the frames gallery. Each item is an imageIDs drawable decoded at 1/8 size into a
     * new 180 × 150 px ImageView, and positions serve as both item and id.
     */
    public class MyFramesAdapter extends BaseAdapter {
        private Context ctx;
        int imageBackground;

        public MyFramesAdapter(Context c) {
            ctx = c;
            // Reads the gallery item background from the Gallery1 styleable, falling back to 1 if
            // it is missing. The TypedArray is recycled right after.
            TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
            imageBackground = ta.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
            ta.recycle();
        }

        @Override
        public int getCount() {
            return imageIDs.length;
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ImageView imgview = new ImageView(ctx);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            // No view is reused: each call decodes the thumbnail again.
            imgview.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageIDs[pos], options));
            imgview.setScaleType(ImageView.ScaleType.FIT_XY);
            imgview.setLayoutParams(new Gallery.LayoutParams(180, 150));
            imgview.setBackgroundResource(imageBackground);
            return imgview;
        }
    }

    /**
         * My Effect Adapter.
         */
        public class MyEffectsAdapter extends BaseAdapter {

            int imageBackground;
            private Context ctx;
            ArrayList<Bitmap> galaryBitmap;
            Bitmap initBitmap = null;

            /**
             * Builds all 59 tinted thumbnails up front in creatBitmapList, so construction costs
             * one tint pass per effect and getView only wraps a stored bitmap.
             */
            public MyEffectsAdapter(Context context, Bitmap bmap) {
                this.ctx = context;
                initBitmap = bmap;
                imageBackground = R.drawable.box;
                creatBitmapList(initBitmap);
            }

            public int getCount() {
                return galaryBitmap.size();

            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageview = new ImageView(ctx);
                imageview.setImageBitmap(galaryBitmap.get(position));
                imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                imageview.setBackgroundResource(imageBackground);
                imageview.setLayoutParams(new Gallery.LayoutParams(150, 180));
                imageview.setPadding(5, 5, 5, 5);
                return imageview;
            }

            public void creatBitmapList(Bitmap initialBitmap) {
                galaryBitmap = new ArrayList<>();
                // count runs from 0 to 58 inclusive, matching the cases of giveEffectToBitmap.
                // Position n in the list therefore shows effect n, which the click handler in
                // onCreate relies on.
                int maxValue = 58;
                int count = 0;

                while (count <= maxValue) {
                    final Bitmap changedBitmap = giveEffectToBitmap(initialBitmap, count);
                    galaryBitmap.add(changedBitmap);
                    count++;
                }
            }
        }

    //Ads code
    private StartAppAd startAppAd = null;
    private Banner banner = null;
    private AdView mAdView = null;
    private InterstitialAd mInterstitialAd = null;
    private com.facebook.ads.AdView fbBannerAdView = null;
    private com.facebook.ads.InterstitialAd fbInterAd = null;
    /**
     * Ad unit ids, filled from placement lookups just before each request.
     */
    String fb_banner_id, fb_inter_id, fb_mrect_id, fb_native_id;
    String admob_banner_id, admob_inter_id, admob_native_id, admob_mrect_id;

    @Override
    public void onPause() {
        // Ad views and StartApp are paused and resumed along with the activity.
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
        // Releases ad views, the four RenderScript contexts and the font thread. The null checks
        // cover setup that never ran.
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
        for (RenderScript rs : new RenderScript[]{mRS, sepia_RS, threshold_RS, saturation_RS}) {
            if (rs != null) {
                rs.destroy();
            }
        }
        if (mHandler != null) {
            mHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    public void adMobMrect(final LinearLayout llAds) {

        // Places a 300 × 250 dp AdMob rectangle, converting dp to px with rounding; at density 2.0
        // that is 600 × 500 px. A failed load counts toward the StartApp fallback and retries
        // through showMrectAd.
        llAds.removeAllViews();
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(admob_mrect_id);

        AdRequest adRequest = null;
        // With non-personalized consent, the extras bundle from Global is attached. Both branches
        // add the test device id from resources.
        if (Global.ConsentStatusIsNonPersonalized) {

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();

        } else {

            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();

        }

        float scale = getResources().getDisplayMetrics().density;
        int w = 300;
        int h = 250;
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                (int) (w * scale + 0.5f), (int) (h * scale + 0.5f));
        llAds.addView(mAdView, layoutParams);

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                cntDefaultStartappMRECT++;
                showMrectAd(llAds);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    public void adMobBanner(final LinearLayout layout) {
        // A smart banner with the same request setup. Failures count in cntDefaultStartapp and
        // retry through showBannerAd.
        layout.removeAllViews();
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(admob_banner_id);
        layout.addView(mAdView);

        AdRequest adRequest = null;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                cntDefaultStartapp++;
                showBannerAd(layout);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    public void loadAdmobInterstitial() {
        // Preloads an AdMob interstitial. Closing it runs the pending navigation.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admob_inter_id);

        AdRequest adRequest = null;
        if (Global.ConsentStatusIsNonPersonalized) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                interstialBeforePageLoad();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // If the rotation still points at AdMob, there is no ad to show, so the pending
                // navigation runs; otherwise the network now in the rotation is loaded.
                if (Global.getCustomAds().intr_cnt == 1) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }

                // Two chained assignments advance the counter: from 1 to 2 if Facebook
                // interstitials are on, else to 3 if StartApp ones are. If neither is on it stays
                // at 1. The same pattern is used for every ad type and starting position.
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 1 && Global.adsBean.getIs_startapp_inter() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().intr_cnt;
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    public void interstialBeforePageLoad() {
        // Runs navigation deferred by showInterstitialAd. A positive requestCode starts the
        // activity for a result and keeps this screen. Otherwise it starts the activity and
        // finishes if flagFinish is set. With nothing pending, it can still finish. Each path
        // clears the stored state.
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
        } else {
            if (flagFinish) {
                finish();
            }
        }
    }

    public void fbBannerAds(final LinearLayout layout) {
        // The earlier Facebook view is destroyed before it is replaced, because fbBannerAdView
        // holds only one.
        layout.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(this, fb_banner_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        layout.addView(fbBannerAdView);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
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

    public void fbMrectAds(final LinearLayout layout) {
        // Shares fbBannerAdView with fbBannerAds, so showing a rectangle destroys any Facebook
        // banner held there. It uses the same 300 × 250 dp sizing as the AdMob rectangle.
        layout.removeAllViews();
        if (fbBannerAdView != null) {
            fbBannerAdView.destroy();
        }
        fbBannerAdView = new com.facebook.ads.AdView(this, fb_mrect_id, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        float scale = getResources().getDisplayMetrics().density;
        int w = 300;
        int h = 250;
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                (int) (w * scale + 0.5f), (int) (h * scale + 0.5f));
        layout.addView(fbBannerAdView, layoutParams);
        fbBannerAdView.loadAd();
        fbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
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

    public void loadFbInterstitial() {
        // Dismissing the ad runs the pending navigation. On error it follows the AdMob logic with
        // 2 as its own position, moving next to 1 if AdMob is on, else to 3.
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
                if (Global.getCustomAds().intr_cnt == 2) {
                    interstialBeforePageLoad();
                } else {
                    loadAllInterstital();
                }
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

    public void loadStartAppInterstitial() {
        // On failure the counter moves from 3 to Facebook (2) first, else to AdMob (1), and
        // loadAllInterstital then tries that network.
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
                Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
                loadAllInterstital();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void startAppMrectAds(final LinearLayout layout) {
        // A failed StartApp rectangle retries through showMrectAd without raising
        // cntDefaultStartappMRECT.
        layout.removeAllViews();
        Mrec mrecAd = new Mrec(this, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                showMrectAd(layout);
            }

            @Override
            public void onClick(View view) {
            }
        });
        float scale = getResources().getDisplayMetrics().density;
        int w = 300;
        int h = 250;
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                (int) (w * scale + 0.5f), (int) (h * scale + 0.5f));
        layout.addView(mrecAd, layoutParams);
    }

    @SuppressWarnings("deprecation")
    public void startAppBanner(final LinearLayout layout) {
        try {
            // Adds a full-width StartApp banner only when online. A failure retries through
            // showBannerAd without counting.
            if (connectionDetector.isConnectingToInternet()) {
                layout.removeAllViews();
                banner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        showBannerAd(layout);
                    }

                    @Override
                    public void onClick(View view) {
                    }
                });
                android.widget.LinearLayout.LayoutParams bannerParameters = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(banner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBannerAd(LinearLayout layout) {
        try {
            if (connectionDetector.isConnectingToInternet()) {

                // After getFailed_request() failures from the other networks, StartApp is shown
                // and the count resets to 0.
                if (cntDefaultStartapp >= Global.adsBean.getFailed_request()) {
                    startAppBanner(layout);
                    cntDefaultStartapp = 0;
                } else {

                    // Otherwise the network at bnr_cnt is used if it is enabled, with its
                    // placement id looked up by key plus activityName. A missing or empty id skips
                    // the ad, but the counter still advances. If the counter points at a disabled
                    // network, no branch runs and nothing is shown.
                    if (Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob()) {
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_banner) + activityName);
                        if (bean != null) {
                            if (!bean.getPlacement_id().equalsIgnoreCase("")) {
                                admob_banner_id = bean.getPlacement_id();
                                adMobBanner(layout);
                            }
                        }

                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 1 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt;
                    } else if (Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook()) {
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_banner) + activityName);
                        if (bean != null) {
                            if (!bean.getPlacement_id().equalsIgnoreCase("")) {
                                fb_banner_id = bean.getPlacement_id();
                                fbBannerAds(layout);
                            }
                        }

                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 2 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt;
                    } else if (Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_startapp_banner() && Global.adsBean.getActive_startapp()) {
                        startAppBanner(layout);
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_admob_banner() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().bnr_cnt;
                        Global.getCustomAds().bnr_cnt = Global.getCustomAds().bnr_cnt == 3 && Global.adsBean.getIs_fb_banner() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().bnr_cnt;
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAllInterstital() {
        // Preloads only the network at intr_cnt, and only if it is enabled; AdMob and Facebook
        // also need a non-empty placement id.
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

    public void Display_Interstial() {
        // When auto_inter is set, StartApp auto interstitials are turned off while one is shown
        // here and turned back on at the end.
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.disableAutoInterstitial();
        }
        // The ad at intr_cnt is shown if it has loaded; otherwise navigation runs at once. The
        // counter then advances, and the next ad is preloaded below.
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
            if (startAppAd != null && startAppAd.isReady()) {
                // For StartApp, navigation runs from adHidden once the ad is closed.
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
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_admob_inter() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().intr_cnt;
            Global.getCustomAds().intr_cnt = Global.getCustomAds().intr_cnt == 3 && Global.adsBean.getIs_fb_inter() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().intr_cnt;
        } else {
            interstialBeforePageLoad();
        }

        loadAllInterstital();
        if (Global.adsBean.getAuto_inter()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    /**
     * Counts banner failures toward the StartApp fallback.
     */
    int cntDefaultStartapp = 0;
    /**
     * pendingIntent, requestCode and flagFinish hold the navigation that showInterstitialAd defers
     * until the ad flow ends.
     */
    Intent pendingIntent = null;
    int requestCode = 0;
    Boolean flagFinish = false;

    /**
     * Shows a progress dialog that cannot be cancelled, starts a preload if no network has an ad
     * ready, waits one second away from the main thread, then dismisses the dialog and shows the
     * interstitial.
     */
    private class WaitInter extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = new ProgressDialog(FramesActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (dialog != null) {
                    dialog.setMessage(getResources().getString(R.string.msg_ads));
                    dialog.setCancelable(false);
                    dialog.show();
                }

                if ((mInterstitialAd == null || !mInterstitialAd.isLoaded()) && (fbInterAd == null || !fbInterAd.isAdLoaded()) && (startAppAd == null || !startAppAd.isReady())) {
                    loadAllInterstital();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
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

    /**
     * Stores the intent to run once the ad flow ends. When no network has interstitials enabled,
     * the ad settings are missing, or the device is offline, the intent runs at once.
     */
    public void showInterstitialAd(Intent intent, int requestcode, boolean flag) {
        try {
            pendingIntent = intent;
            requestCode = requestcode;
            flagFinish = flag;
            if (connectionDetector.isConnectingToInternet() && Global.adsBean != null) {

                if ((Global.adsBean.getActive_facebook() && Global.adsBean.getIs_fb_inter()) || (Global.adsBean.getActive_startapp() && Global.adsBean.getIs_startapp_inter())
                        || (Global.adsBean.getActive_admob() && Global.adsBean.getIs_admob_inter())) {
                    // At least one network has interstitials enabled, so the ad flow decides when
                    // the stored intent runs.
                    new WaitInter().execute();
                } else {
                    interstialBeforePageLoad();

                    // With ad settings present but no network enabled, navigation runs first, then
                    // Global.getAds is called with the package name.
                    Global.getAds(this.getPackageName());

                }

            } else {
                interstialBeforePageLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts rectangle failures toward the StartApp fallback, the same way cntDefaultStartapp does
     * for banners.
     */
    int cntDefaultStartappMRECT = 0;

    public void showMrectAd(final LinearLayout layout) {
        try {
            if (connectionDetector.isConnectingToInternet()) {

                // Uses the same rotation as showBannerAd, driven by mrct_cnt and the rectangle
                // flags.
                if (cntDefaultStartappMRECT >= Global.adsBean.getFailed_request()) {
                    cntDefaultStartappMRECT = 0;
                    startAppMrectAds(layout);
                } else {
                    if (Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob()) {
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.admob_mrect) + activityName);
                        if (bean != null) {
                            if (!bean.getPlacement_id().equalsIgnoreCase("")) {
                                admob_mrect_id = bean.getPlacement_id();
                                adMobMrect(layout);
                            }
                        }

                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 1 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt;

                    } else if (Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook()) {
                        PlacementBean bean = Global.controller.selectPlacementData(getResources().getString(R.string.fb_mrect) + activityName);
                        if (bean != null) {
                            if (!bean.getPlacement_id().equalsIgnoreCase("")) {
                                fb_mrect_id = bean.getPlacement_id();
                                fbMrectAds(layout);
                            }
                        }

                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp() ? 3 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 2 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt;

                    } else if (Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_startapp_mrect() && Global.adsBean.getActive_startapp()) {
                        startAppMrectAds(layout);
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_admob_mrect() && Global.adsBean.getActive_admob() ? 1 : Global.getCustomAds().mrct_cnt;
                        Global.getCustomAds().mrct_cnt = Global.getCustomAds().mrct_cnt == 3 && Global.adsBean.getIs_fb_mrect() && Global.adsBean.getActive_facebook() ? 2 : Global.getCustomAds().mrct_cnt;
                    } else {
                        // When the counter points at a network with rectangles off, a banner is
                        // placed in the layout instead.
                        showBannerAd(layout);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
