/*
 * Drives MainActivity's camera, gallery and back buttons under Robolectric, with a fake media
 * store registered under MediaStore.AUTHORITY so content URIs resolve to real files. For a camera
 * shot, the test writes a JPEG into the output URI the camera intent asked for and then delivers
 * the OK result. For a gallery pick, it registers a URI that points at a file. Either way
 * MainActivity must start FramesActivity with the file path in "pic" and index 0 for the camera or
 * 1 for the gallery. The exit dialog flow and cancelled results are checked too.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private MediaStoreHost media;

    @Before
    public void setUp() {
        // Registered before the activity is built, so any insert made on the camera click lands in
        // this provider and shows up in media.rows.
        media = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> true);
    }

    @Test
    public void cameraPhotoOpensFramesWithIndex0() throws Exception {
        main.findViewById(R.id.btn_camera).performClick();
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // Plays the camera app's part: the bytes go through the content resolver to the provider's
        // openFile, which writes the DCIM file made by insert.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            red().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // rows maps the output URI to its file path; FramesActivity must receive that path, not
        // the content URI.
        String path = media.rows.get(output);
        assertNotNull(BitmapFactory.decodeFile(path));
        assertOpensFrames(path, 0);
    }

    @Test
    public void cameraPhotoSurvivesTheScreenBeingRecreatedMeanwhile() throws Exception {
        // A separate controller lets the activity be recreated between launching the camera and
        // getting its result.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_camera).performClick();
        IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            red().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // recreate yields a new MainActivity instance, and the result goes straight to it with the
        // original request code, so the new instance must still know the output URI it asked for.
        main = controller.recreate().get();
        main.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertOpensFrames(media.rows.get(output), 0);
    }

    @Test
    public void galleryPickOpensFramesWithIndex1() throws Exception {
        main.findViewById(R.id.btn_gallery).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        File photo = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pumpkin.jpg"));
        // Id 42 is written into rows by hand, so a query on this URI returns the pumpkin file's
        // path in the DATA column.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42);
        media.rows.put(picked, photo.getPath());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertOpensFrames(photo.getPath(), 1);
    }

    @Test
    public void backAsksAndOnlyYesClosesTheApp() {
        // "No" must leave the app running; only "Yes" finishes MainActivity.
        assertFalse(answerExit(R.id.btn_No));
        assertFalse(main.isFinishing());
        assertTrue(answerExit(R.id.btn_Yes));
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelledCameraOrPickOpensNothing() {
        main.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        main.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Drops the camera and picker intents already recorded, so the check below sees only what
        // the two cancellations might start.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    /** Presses back, answers the exit screen with the given button; returns whether that screen said yes. */
    private boolean answerExit(int button) {
        main.onBackPressed();
        IntentForResult exit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitAppActivity.class.getName(), exit.intent.getComponent().getClassName());
        // MainActivity must start the exit screen for a result with request code 5. The code and
        // intent that the screen sets are then handed back as the system would.
        assertEquals(5, exit.requestCode);
        ExitAppActivity screen = Robolectric.buildActivity(ExitAppActivity.class, exit.intent).setup().get();
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        int code = shadowOf(screen).getResultCode();
        shadowOf(main).receiveResult(exit.intent, code, shadowOf(screen).getResultIntent());
        Host.waitFor(() -> true);
        return code == Activity.RESULT_OK;
    }

    /**
     * Takes the next started activity and expects FramesActivity with the given "pic" and "index".
     * The default of -1 makes a missing index fail for both 0 and 1.
     */
    private void assertOpensFrames(String path, int index) {
        Host.waitFor(() -> true);
        Intent frames = shadowOf(main).getNextStartedActivity();
        assertNotNull(frames);
        assertEquals(FramesActivity.class.getName(), frames.getComponent().getClassName());
        assertEquals(path, frames.getStringExtra("pic"));
        assertEquals(index, frames.getIntExtra("index", -1));
    }

    /**
     * A 64 by 48 solid red bitmap, used as the test photo here and by the other test classes.
     */
    static Bitmap red() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /**
     * Creates the parent folders first so the stream can open, writes the red bitmap as a
     * quality-95 JPEG and returns the same file.
     */
    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            red().compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The host's media store: an insert makes a row whose DATA is a new file under DCIM; openFile opens that file. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Maps each row URI to its file path; the tests also read and write it to learn or set
         * where a URI points.
         */
        final Map<Uri, String> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The new id is the current row count plus one, so the first insert gets 1 and a map
            // already holding two rows gives 3.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dcim.mkdirs();
            rows.put(row, new File(dcim, "IMG_" + ContentUris.parseId(row) + ".jpg").getPath());
            return row;
        }

        /**
         * Returns one row whatever the selection: the DATA column gets the path stored for the
         * URI, _ID gets the id parsed from it, and every other column is null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(ImageColumns.DATA) ? rows.get(uri)
                        : projection[i].equals(ImageColumns._ID) ? ContentUris.parseId(uri) : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Opens the row's file in the mode the caller asked for, such as "w" when the test writes
         * the camera JPEG.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(rows.get(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * Every URI is reported as JPEG, since only JPEG rows are made.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
