/*
 * Tests ShareActivity on a JPEG saved in the app's external-storage folder. The preview must show
 * the picture, and each share button must send it through a chooser with the tiny URL in the text
 * and read permission granted. Set-as and rate must start the right intents, and delete must
 * remove the file only after confirming. setUp clears FileProvider's cached roots, sets a tiny URL
 * on Global.adsBean, writes the picture and opens the screen with just the file name as
 * "ImagePath".
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import host.Host;
import utils.AdsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Only this name is passed to the screen; the file itself is written under external storage
     * plus app_file_path, where the preview and delete checks expect it.
     */
    private static final String NAME = "20241031_200000_Image.jpg";
    private static final String PACKAGE = "com.dorrinor.photoframes.halloweenphotoframes";
    private File picture;
    private ShareActivity share;

    @Before
    public void setUp() throws Exception {
        // Must run before the screen is built, so FileProvider resolves its roots against this
        // test's external storage.
        forgetFileProviderRoots();
        Global.adsBean = new AdsBean();
        Global.adsBean.setTiny_url("https://tiny.example/halloween");
        // MainActivity.onCreate does this before any share screen; without it StartApp has no app id.
        Global.getCustomAds().initializeData(Global.adsBean);
        picture = MainActivityTest.jpeg(new File(Environment.getExternalStorageDirectory()
                + RuntimeEnvironment.getApplication().getString(R.string.app_file_path), NAME));
        share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("ImagePath", NAME)).setup().get();
    }

    @Test
    public void sharesSetsAsRatesAndDeletesTheSavedPicture() throws Exception {
        ImageView preview = share.findViewById(R.id.imgImage);
        // The picture is solid red, so its centre pixel must have red above 200 and green below
        // 60, a margin that allows for JPEG colour shift.
        assertTrue("preview shows the picture", Host.waitFor(() -> Color.red(centre(preview)) > 200 && Color.green(centre(preview)) < 60));

        // The content URI every share and set-as intent must carry for the saved picture.
        Uri uri = Uri.parse("content://" + PACKAGE + ".provider/app_folder/" + NAME);
        // The buttons and the package each one targets line up by index; the generic share button
        // has null, so its intent must name no package.
        int[] buttons = {R.id.imgWp, R.id.imgFb, R.id.imgIg, R.id.imgShare};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        for (int b = 0; b < buttons.length; b++) {
            if (apps[b] != null) {
                // Each targeted app is installed just before its button is tested, so its share
                // intent can resolve.
                installSharer(apps[b]);
            }
            Intent send = chosen(buttons[b]);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[b], send.getPackage());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
            // The shared text must end with "Download now " followed by the tiny URL set in setUp.
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download now https://tiny.example/halloween"));
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        // With Instagram's share activity removed, the Instagram button must show a toast and
        // start no chooser.
        shadowOf(share.getPackageManager()).removeActivity(new ComponentName("com.instagram.android", "com.instagram.android.Share"));
        share.findViewById(R.id.imgIg).performClick();
        assertEquals("Instagram have not been installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivityForResult());

        // Set-as also goes through a chooser, with ACTION_ATTACH_DATA and the picture URI as the
        // intent's data.
        Intent setAs = chosen(R.id.imgSetWall);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(uri, setAs.getData());

        share.findViewById(R.id.txtRate).performClick();
        assertEquals("market://details?id=" + PACKAGE, shadowOf(share).getNextStartedActivity().getDataString());

        share.findViewById(R.id.imgDel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Here the negative button is labelled "OK" and confirms the delete; after it, the file is
        // gone and the screen finishes with RESULT_OK.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(share::isFinishing);
        assertFalse(picture.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void rateFallsBackToWebAndCancelOrFailedDeleteKeepsTheScreen() {
        // Only the http store page resolves, to a fake browser. checkActivities(true) makes
        // Robolectric fail any start that resolves to no activity, so the market link cannot open
        // and rate must fall back to the web link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(share.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.txtRate).performClick();
        assertEquals(web.getData(), shadowOf(share).getNextStartedActivity().getData());

        share.findViewById(R.id.imgDel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button cancels: the dialog closes, the file stays and the screen stays
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !dialog.isShowing());
        assertTrue(picture.exists());
        assertFalse(share.isFinishing());

        // With the file already gone, the confirmed delete fails, so the screen shows msg_error,
        // stays open and leaves the result as RESULT_CANCELED.
        assertTrue(picture.delete());
        share.findViewById(R.id.imgDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals(share.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
    }

    /** The host has the app installed, taking shared images. */
    private void installSharer(String app) throws Exception {
        ComponentName sharer = new ComponentName(app, app + ".Share");
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(sharer, filter);
    }

    /** FileProvider keeps each authority's roots in a static cache; each test has its own external storage folder. */
    static void forgetFileProviderRoots() throws Exception {
        // Reads the support library's private static field sCache by reflection; if that field
        // were renamed, getDeclaredField would throw and every test's setUp would fail.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Clicks the button, expects a chooser started for a result, and returns the intent wrapped in
     * its EXTRA_INTENT.
     */
    private Intent chosen(int button) {
        share.findViewById(button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Lets a frame's time pass, draws the preview's drawable (Ion fetches only once it is drawn) and returns its centre pixel. */
    private static int centre(ImageView view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Drawable drawable = view.getDrawable();
        // Before the picture loads there is no drawable; returning 0 gives a red value of 0, so
        // the waiting check keeps polling.
        if (drawable == null) {
            return 0;
        }
        // Draws the drawable into a 64 by 48 bitmap and reads pixel (32, 24), its centre.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(32, 24);
    }
}
