/*
 * Tests adding text to a photo. FramesActivity's text button opens TextActivity, which returns the
 * typed text, a font index and a colour, and FramesActivity then puts a TextSticker with them on
 * its StickerView. Other tests cover recolouring a selected sticker, the sticker's move, zoom,
 * flip and delete handles, a saved picture free of handles, and a font family with no file. setUp
 * registers a fonts provider through FontsHost, removes the active network and resets Constants'
 * text colour, position and shader, which are statics shared across tests.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import host.FontsHost;
import host.Host;
import utils.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * The colour picker's swatches are found by their ColorDrawable background, so these ARGB
     * values must match swatch colours exactly.
     */
    private static final int GREEN = 0xFF4CAF50;
    private static final int ORANGE = 0xFFFF9800;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FontsHost.register(app);
        // Offline: the ad screens' banner rotation is J3's; fonts come from the provider on the device.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Constants.selected_text_color = Color.BLACK;
        Constants.selected_text_position = 0;
        Constants.shader = null;
    }

    @Test
    public void textButtonAddsStickerWithTypedTextChosenFontAndColour() {
        FramesActivity frames = openFrames();
        frames.findViewById(R.id.text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(frames).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());

        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        // Waits for the first font to load and keeps it as the baseline for telling later fonts
        // apart.
        assertTrue(Host.waitFor(() -> text.typefaceName != null));
        Typeface lobster = text.typefaceName;
        Gallery gallery = text.findViewById(R.id.fontGalley);
        // The gallery hands a cell back for reuse as it scrolls.
        View reused = gallery.getAdapter().getView(3, gallery.getAdapter().getView(0, null, gallery), gallery);
        assertEquals("A3", ((TextView) reused).getText().toString());
        gallery.setSelection(2);
        // A late callback for the first font may still come in: wait for the chosen one, which
        // measures differently.
        assertTrue(Host.waitFor(() -> Math.abs(width(text.typefaceName) - width(lobster)) > 0.01f));
        Typeface comfortaa = text.typefaceName;
        text.findViewById(R.id.btnColor).performClick();
        clickSwatch(GREEN);
        EditText field = text.findViewById(R.id.tvw);
        // The text field must take the swatch colour as soon as it is picked.
        assertEquals(GREEN, field.getCurrentTextColor());
        field.setText("Boo!");
        text.findViewById(R.id.btn_OK).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        assertEquals("Boo!", result.getStringExtra("text"));
        // The returned typeface index is the gallery position selected above, 2.
        assertEquals(2, result.getIntExtra("textTypeface", -1));
        assertEquals(GREEN, result.getIntExtra("textColor", 0));

        shadowOf(frames).receiveResult(started.intent, Activity.RESULT_OK, result);
        TextSticker sticker = awaitSticker(frames);
        assertEquals("Boo!", sticker.getText());
        assertEquals(GREEN, sticker.getTextColor());
        // The same typeface measured with the same paint gives the same width, so equal widths
        // show the sticker used font index 2.
        assertEquals(width(comfortaa), width(frames.typefaceName), 0.01f);
    }

    @Test
    public void emptyOrBlankTextReturnsPromptAndCancelReturnsNothing() {
        String prompt = app.getString(R.string.enter_text);
        // Both the empty string and a run of spaces are replaced by the enter_text prompt as the
        // returned text.
        for (String typed : new String[]{"", "   "}) {
            TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
            ((EditText) text.findViewById(R.id.tvw)).setText(typed);
            text.findViewById(R.id.btn_OK).performClick();
            assertEquals(prompt, shadowOf(text).getResultIntent().getStringExtra("text"));
        }
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.tvw)).setText("Boo!");
        // Exit finishes with RESULT_CANCELED and discards the typed text.
        text.findViewById(R.id.btn_Exit).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
    }

    @Test
    public void colourButtonRecoloursOnlyASelectedTextSticker() {
        FramesActivity frames = openFrames();
        // With no text sticker selected, the colour button shows "Select Text" and opens no
        // dialog.
        frames.findViewById(R.id.btn_BackColor).performClick();
        assertEquals("Select Text", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        addText(frames, 0);
        TextSticker sticker = awaitSticker(frames);
        // A shader is set beforehand so the test can show that picking a solid colour clears it.
        Constants.shader = new LinearGradient(0, 0, 10, 10, Color.RED, Color.BLUE, Shader.TileMode.CLAMP);
        frames.findViewById(R.id.btn_BackColor).performClick();
        clickSwatch(ORANGE);
        StickerView stickers = frames.findViewById(R.id.sticker_view);
        // The sticker stays selected while it is recoloured, and the colour is also stored as the
        // shared selected colour.
        assertEquals(sticker, stickers.getCurrentSticker());
        assertEquals(ORANGE, sticker.getTextColor());
        assertEquals(ORANGE, Constants.selected_text_color);
        assertNull(Constants.shader);
    }

    @Test
    public void stickerHandlesMoveZoomFlipAndDelete() {
        FramesActivity frames = openFrames();
        StickerView view = frames.findViewById(R.id.sticker_view);
        addText(frames, 0);
        TextSticker sticker = awaitSticker(frames);
        // m is read again after each gesture, so the test relies on getMatrix returning the
        // sticker's live matrix.
        Matrix m = sticker.getMatrix();
        float[] centre = point(m, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        // Dragging from the centre by (20, 10) must move the centre by the same amount, within
        // half a pixel.
        touch(view, centre[0], centre[1], centre[0] + 20, centre[1] + 10);
        float[] moved = point(m, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        assertEquals(centre[0] + 20, moved[0], 0.5f);
        assertEquals(centre[1] + 10, moved[1], 0.5f);

        float[] rightBottom = point(m, sticker.getWidth(), sticker.getHeight());
        // Dragging the bottom-right handle outward must zoom the sticker, pushing its x scale
        // above 1.05.
        touch(view, rightBottom[0], rightBottom[1], rightBottom[0] + 24, rightBottom[1] + 8);
        assertTrue(values(m)[Matrix.MSCALE_X] > 1.05f);

        float[] rightTop = point(m, sticker.getWidth(), 0);
        // Tapping the top-right handle flips the sticker horizontally: the x scale turns negative
        // and keeps its size, so it falls below -1.05.
        touch(view, rightTop[0], rightTop[1], rightTop[0], rightTop[1]);
        assertTrue(values(m)[Matrix.MSCALE_X] < -1.05f);
        assertEquals(sticker, view.getCurrentSticker());

        float[] leftTop = point(m, 0, 0);
        // Tapping the top-left handle deletes the sticker; tapping where it used to be then
        // selects nothing.
        touch(view, leftTop[0], leftTop[1], leftTop[0], leftTop[1]);
        assertNull(view.getCurrentSticker());
        touch(view, moved[0], moved[1], moved[0], moved[1]);
        assertNull(view.getCurrentSticker());
    }

    @Test
    public void saveAfterBackAndTouchHoldsNoStickerHandles() {
        FramesActivity frames = openFrames();
        StickerView view = frames.findViewById(R.id.sticker_view);
        addText(frames, 0);
        TextSticker sticker = awaitSticker(frames);
        // After back, a tap on the sticker selects it again, so its border and handles would be
        // drawn if save did not hide them.
        frames.onBackPressed();
        float[] centre = point(sticker.getMatrix(), sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        touch(view, centre[0], centre[1], centre[0], centre[1]);
        assertEquals(sticker, view.getCurrentSticker());
        frames.findViewById(R.id.save).performClick();

        Intent share = shadowOf(frames).getNextStartedActivity();
        // ShareActivity gets only the file name, which lies under external storage plus
        // app_file_path.
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                + frames.getString(R.string.app_file_path) + "/" + share.getStringExtra("ImagePath"));
        // Locks the view and renders it to a quality-100 JPEG, the same way as the saved file, so
        // sameAs compares pixels made the same way.
        view.setLocked(true);
        // The same view locked, through the same JPEG: a border or handle would set them apart.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        functions.loadBitmapFromView(frames.findViewById(R.id.galleryImageLayout)).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Bitmap clean = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertTrue(saved.sameAs(clean));
    }

    @Test
    public void familyWithNoFontFileEndsInRequestFailedAndNoSticker() {
        FramesActivity frames = openFrames();
        // Index 3 is replaced by a family the fonts provider does not have; the request must fail
        // with the request_failed toast and add no sticker.
        frames.fonts[3] = "No Such Family";
        addText(frames, 3);
        String failed = app.getString(R.string.request_failed, 1);
        assertTrue(Host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(((StickerView) frames.findViewById(R.id.sticker_view)).getCurrentSticker());
    }

    private FramesActivity openFrames() {
        File pic = new File(app.getFilesDir(), "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Opens the frames screen as a gallery pick would, with index 1 and a grey 64 by 48 photo.
        Intent intent = new Intent(app, FramesActivity.class).putExtra("pic", pic.getPath()).putExtra("index", 1);
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        // Waits for layout, since sticker positions and touches need the sticker view to have a
        // size.
        Host.waitFor(() -> frames.findViewById(R.id.sticker_view).getWidth() > 0);
        return frames;
    }

    /**
     * Skips TextActivity: clicks the text button and hands back a result with "Boo!", the given
     * font index and green, as TextActivity would.
     */
    private static void addText(FramesActivity frames, int font) {
        frames.findViewById(R.id.text).performClick();
        Intent started = shadowOf(frames).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("text", "Boo!").putExtra("textTypeface", font).putExtra("textColor", GREEN);
        shadowOf(frames).receiveResult(started, Activity.RESULT_OK, result);
    }

    /**
     * Waits until a TextSticker is the current sticker, since it may appear only after its font
     * has loaded.
     */
    private static TextSticker awaitSticker(FramesActivity frames) {
        StickerView stickers = frames.findViewById(R.id.sticker_view);
        assertTrue(Host.waitFor(() -> stickers.getCurrentSticker() instanceof TextSticker));
        return (TextSticker) stickers.getCurrentSticker();
    }

    /**
     * The picker dialog must be showing, must contain a swatch of this colour, and must close once
     * that swatch is clicked.
     */
    private static void clickSwatch(int color) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(clickColour(dialog.getWindow().getDecorView(), color));
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search for the first view whose ColorDrawable background matches the colour; it
     * clicks that view and returns whether the click was handled.
     */
    private static boolean clickColour(View view, int color) {
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickColour(((ViewGroup) view).getChildAt(i), color)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends down, move and up 10 ms apart. If the view does not take the down, nothing more is
     * sent, so a tap on empty space sends only a down.
     */
    private static void touch(View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        if (!view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))) {
            return;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Maps a point from the sticker's own coordinates to the view's through the sticker matrix.
     */
    private static float[] point(Matrix m, float x, float y) {
        float[] p = {x, y};
        m.mapPoints(p);
        return p;
    }

    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    /**
     * Measures a fixed string at text size 40; different typefaces give different widths, so the
     * width serves to tell fonts apart.
     */
    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("Boo! Halloween");
    }
}
