/*
 * Robolectric tests of the frame editor: picking a frame, colour effects, filter sliders,
 * flipping, dragging and pinching the photo, EXIF rotation, saving, and the leave-before-save
 * prompt. openPhoto writes a 64x64 photo whose left half is LEFT and right half is RIGHT, then
 * launches the editor on it. Checks sample pixels from the view that draws the photo (sandbox),
 * either at the middle of each half or at fixed points. Colours are compared within a tolerance of
 * 4 per channel, because the photo goes through JPEG.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import adserver.AdSettingsServer;
import host.Host;
import utils.AdsBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {
    private static final int LEFT = Color.rgb(200, 60, 40);
    private static final int RIGHT = Color.rgb(40, 80, 200);
    /**
     * FRAME3 is the colour of frame 3 at its top-left corner, sampled at pixel (3, 3).
     */
    private static final int FRAME3 = Color.rgb(207, 230, 46);

    private AdSettingsServer server;
    private File file;
    private FramesActivity frames;

    @Before
    public void openPhoto() throws Exception {
        server = AdSettingsServer.start(0);
        Global.dmn = server.getBaseUrl();
        // An empty AdsBean is stored, so the editor starts with ad settings present but with none
        // of their values set.
        Global.adsBean = new AdsBean();
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(RIGHT);
        Paint paint = new Paint();
        paint.setColor(LEFT);
        // Paints the left half of the photo, x 0 to 32, in LEFT over a RIGHT background.
        canvas.drawRect(0, 0, 32, 64, paint);
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG colours within the comparison tolerance.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        launch();
    }

    private void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesActivity.class)
                .putExtra("pic", file.getPath()).putExtra("index", 1);
        frames = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        // Pixels can be sampled only once the photo view has been laid out with a non-zero width.
        Host.waitFor(() -> sandbox().getWidth() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pickedFrameGoesBehindTheFrameView() {
        frames.findViewById(R.id.frame).performClick();
        Gallery gallery = frames.findViewById(R.id.myGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        gallery.performItemClick(gallery.getAdapter().getView(3, null, gallery), 3, 3);
        // The frame is drawn from its own view, apart from the photo behind it.
        Bitmap frame = draw(frames.findViewById(R.id.imgFrames));
        assertColor(FRAME3, frame.getPixel(3, 3));
        // The middle of the frame's left half is fully transparent, which is where the photo shows
        // through.
        assertEquals(0, Color.alpha(half(frame, false)));
    }

    @Test
    public void effectsGreyAndTintPhotoAndFrame() {
        int left = shown(false);
        frames.findViewById(R.id.effect).performClick();
        Gallery effects = frames.findViewById(R.id.myGallery1);
        assertEquals(View.VISIBLE, effects.getVisibility());
        // Effects are picked by position: 2 turns the photo and the frame grey.
        effects.performItemClick(null, 2, 2);
        assertGrey(shown(false));
        assertGrey(draw(frames.findViewById(R.id.imgFrames)).getPixel(3, 3));
        effects.performItemClick(null, 5, 5);
        // Effect 5 scales each channel; LEFT (200, 60, 40) gives about (180, 41, 27), with blue
        // computed as 40 * 170 / 255 = 26, plus 1.
        assertColor(Color.rgb(Color.red(left) * 230 / 255, Color.green(left) * 176 / 255,
                Color.blue(left) * 170 / 255 + 1), shown(false));
    }

    @Test
    public void slidersFilterThePhoto() {
        int left = shown(false);
        // Luminance of the unfiltered left colour; for LEFT it is about 99.6. The expected values
        // below all start from the unfiltered colour, so each slider is checked against the
        // original photo, not against the previous slider's output.
        float grey = 0.299f * Color.red(left) + 0.587f * Color.green(left) + 0.114f * Color.blue(left);
        frames.findViewById(R.id.brightness).performClick();
        ((SeekBar) frames.findViewById(R.id.sb_bright)).setProgress(51);
        // Brightness 51 adds 51 to each channel: LEFT (200, 60, 40) becomes (251, 111, 91).
        assertColor(Color.rgb(Color.red(left) + 51, Color.green(left) + 51, Color.blue(left) + 51), shown(false));
        frames.findViewById(R.id.sepia).performClick();
        ((SeekBar) frames.findViewById(R.id.sb_depth)).setProgress(30);
        // Sepia with depth 30 gives grey + 60, grey + 30 and grey - 50, about (160, 130, 50) for
        // LEFT.
        assertColor(Color.rgb(Math.round(grey + 60), Math.round(grey + 30), Math.round(grey - 50)), shown(false));
        frames.findViewById(R.id.threshold).performClick();
        ((SeekBar) frames.findViewById(R.id.sb_threshold)).setProgress(90);
        assertColor(Color.WHITE, shown(false));
        // Threshold 90: LEFT's luminance of about 100 turns white, while RIGHT's, about 82, turns
        // black.
        assertColor(Color.BLACK, shown(true));
        frames.findViewById(R.id.saturation).performClick();
        ((SeekBar) frames.findViewById(R.id.sb_saturation)).setProgress(0);
        int g = Math.round(grey);
        // The saturation result arrives later, so the test waits until red is within 4 of the grey
        // value before checking all three channels.
        assertTrue(Host.waitFor(() -> Math.abs(Color.red(shown(false)) - g) <= 4));
        assertColor(Color.rgb(g, g, g), shown(false));
    }

    @Test
    public void flipMirrorsAndDragMovesThePhoto() {
        int left = shown(false);
        int right = shown(true);
        frames.findViewById(R.id.flipImg).performClick();
        assertColor(right, shown(false));
        // After the flip, the two halves have swapped colours.
        assertColor(left, shown(true));
        Bitmap before = draw(sandbox());
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 110);
        // The drag moves the finger by (30, 10) from (100, 100), so the photo must move by the
        // same amount.
        touch(MotionEvent.ACTION_UP, 130, 110);
        Bitmap after = draw(sandbox());
        // The photo is a square of side min(width, height), centred vertically; top is its upper
        // edge.
        int top = (before.getHeight() - Math.min(before.getWidth(), before.getHeight())) / 2;
        int middle = before.getHeight() / 2;
        // Two points inside the photo and two points 5 px either side of its top edge must all
        // reappear shifted by (30, 10), so the edge moves as well as the content.
        for (int[] p : new int[][]{{150, middle}, {170, middle}, {100, top - 5}, {100, top + 5}}) {
            assertEquals(before.getPixel(p[0], p[1]), after.getPixel(p[0] + 30, p[1] + 10));
        }
    }

    @Test
    public void saveWritesPhotoWithFrameAndOpensShare() {
        ((Gallery) frames.findViewById(R.id.myGallery)).performItemClick(null, 3, 3);
        int left = shown(false);
        frames.findViewById(R.id.save).performClick();
        assertSavedAndShared(left);
    }

    @Test
    public void leaveAsksAndEditKeepsEditingThenSaveSaves() {
        offline();
        // With the frame gallery open, the first back press only hides the gallery and starts
        // nothing.
        frames.findViewById(R.id.frame).performClick();
        frames.onBackPressed();
        assertEquals(View.GONE, frames.findViewById(R.id.myGallery).getVisibility());
        assertNull(shadowOf(frames).getNextStartedActivity());
        // The second back press asks through ConfirmLeaveBeforeSave; Edit keeps the editor open.
        answerLeave(R.id.btn_Edit);
        assertFalse(frames.isFinishing());
        assertNull(shadowOf(frames).getNextStartedActivity());
        ((Gallery) frames.findViewById(R.id.myGallery)).performItemClick(null, 3, 3);
        int left = shown(false);
        // Save, chosen on the prompt, saves and shares as the save button does.
        answerLeave(R.id.btn_Save);
        assertSavedAndShared(left);
    }

    @Test
    public void leaveHomeClosesTheEditor() {
        offline();
        frames.onBackPressed();
        answerLeave(R.id.btn_Home);
        assertTrue(frames.isFinishing());
        assertNull(shadowOf(frames).getNextStartedActivity());
    }

    @Test
    public void pinchZoomsAboutTheCentreAndTheKeptFingerDrags() {
        int middle = sandbox().getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, 60, middle);
        // The second finger goes down at 260, 200 px from the first, centred on 160.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260, middle);
        // Both fingers move to 110 and 210, still centred on 160 but only 100 px apart, so the
        // distance halves.
        touch2(MotionEvent.ACTION_MOVE, 110, 210, middle);
        touch2(MotionEvent.ACTION_POINTER_UP, 110, 210, middle);
        // After the second finger lifts, the kept finger moves on from 110 to 230 and drags the
        // zoomed photo.
        touch(MotionEvent.ACTION_MOVE, 230, middle);
        touch(MotionEvent.ACTION_UP, 230, middle);
        Bitmap after = draw(sandbox());
        // The zoomed photo's left edge must lie between x 90 and 110, and its right edge between
        // 250 and 270; outside it the view is transparent.
        assertEquals(0, Color.alpha(after.getPixel(90, middle)));
        assertColor(LEFT, after.getPixel(110, middle));
        assertColor(RIGHT, after.getPixel(250, middle));
        assertEquals(0, Color.alpha(after.getPixel(270, middle)));
    }

    @Test
    public void photoIsTurnedByItsExifOrientation() throws Exception {
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation ROTATE_90 is written into the file, and the editor is relaunched so that it
        // reads the orientation again.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        launch();
        Bitmap shown = draw(sandbox());
        int side = Math.min(shown.getWidth(), shown.getHeight());
        // Turned a quarter turn clockwise, the photo's left half ends up above the centre and its
        // right half below it.
        assertColor(LEFT, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2 - side / 4));
        assertColor(RIGHT, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2 + side / 4));
    }

    /** Online with no ad settings stored, ConfirmLeaveBeforeSave retries a StartApp banner without end. */
    private void offline() {
        ConnectivityManager manager = (ConnectivityManager) frames.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private void answerLeave(int button) {
        frames.onBackPressed();
        // A back press starts the prompt screen, which is built from that intent and answered by
        // clicking a button.
        Intent ask = shadowOf(frames).getNextStartedActivity();
        assertEquals(ConfirmLeaveBeforeSave.class.getName(), ask.getComponent().getClassName());
        ConfirmLeaveBeforeSave confirm = Robolectric.buildActivity(ConfirmLeaveBeforeSave.class, ask).setup().get();
        confirm.findViewById(button).performClick();
        assertTrue(confirm.isFinishing());
        // The prompt's result is passed back by hand, which is how the editor learns the answer.
        shadowOf(frames).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    private void assertSavedAndShared(int photoLeft) {
        Intent share = shadowOf(frames).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file lives in the app folder under external storage; the share intent carries
        // only its name.
        File saved = new File(Environment.getExternalStorageDirectory() + frames.getString(R.string.app_file_path),
                share.getStringExtra("ImagePath"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertColor(FRAME3, jpeg.getPixel(3, 3));
        // The saved picture has frame 3 at its corner and the photo's left colour showing through
        // the frame's transparent middle.
        assertColor(photoLeft, half(jpeg, false));
        assertTrue(frames.isFinishing());
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event at time 0; the same view receives every event in a gesture.
        sandbox().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void touch2(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1 let the editor tell the two fingers apart across the events of a
        // gesture.
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = y;
        // A two-pointer event with both fingers at the same y, so only the horizontal distance
        // between them changes.
        sandbox().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private View sandbox() {
        // The editor puts its photo view as the first child of camera_preview1.
        return ((ViewGroup) frames.findViewById(R.id.camera_preview1)).getChildAt(0);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The middle of the photo's left (or right) half in a picture of the editor's size. */
    private static int half(Bitmap picture, boolean right) {
        // For a 320x470 picture, side is 320, so the left-half sample is at (80, 235) and the
        // right-half sample at (240, 235).
        int side = Math.min(picture.getWidth(), picture.getHeight());
        return picture.getPixel(picture.getWidth() / 2 + (right ? side / 4 : -side / 4), picture.getHeight() / 2);
    }

    private int shown(boolean right) {
        return half(draw(sandbox()), right);
    }

    private static void assertGrey(int color) {
        // Grey allows a difference of up to 3 between neighbouring channels; the message shows the
        // colour in hex.
        assertTrue(Integer.toHexString(color), Math.abs(Color.red(color) - Color.green(color)) <= 3
                && Math.abs(Color.green(color) - Color.blue(color)) <= 3);
    }

    private static void assertColor(int expected, int actual) {
        // Alpha is not compared, only red, green and blue, each within 4.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 4 && Math.abs(Color.green(expected) - Color.green(actual)) <= 4
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4);
    }
}
