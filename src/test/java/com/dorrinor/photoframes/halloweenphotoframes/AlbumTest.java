/*
 * Robolectric tests of the photo album: it lists the pictures in the app folder, the pager opens
 * the tapped one, deleting reloads the list, and the pager's wallpaper and share buttons act on
 * the picture currently shown. setUp builds a real MainActivity, so the app folder is created as
 * the album button would create it, and the album is then opened from the intent that click
 * starts. Each wait is on the album's file-loading AsyncTask.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import adserver.AdSettingsServer;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * The timestamped names are written in the order OLD, NEW, MID, so the expected NEW, MID, OLD
     * list cannot come from the order in which the files were written.
     */
    private static final String OLD = "20241029_100000_Image.jpg", NEW = "20241031_200000_Image.jpg", MID = "20241030_120000_Image.jpg";
    private AdSettingsServer server;
    private File folder;
    private ViewFilesActivity album;

    @Before
    public void setUp() throws Exception {
        server = AdSettingsServer.start(0);
        Global.dmn = server.getBaseUrl();
        // itemList is static and outlives each test, so it is emptied before the album fills it.
        ViewFilesActivity.itemList.clear();
        ShareActivityTest.forgetFileProviderRoots();
        Environment.getExternalStorageDirectory().mkdirs();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_album).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The folder is checked only after the album button has been clicked, so that click is
        // where it must exist by.
        folder = MainActivity.APP_FILE_PATH;
        assertTrue(folder.isDirectory());
        for (String name : new String[]{OLD, NEW, MID}) {
            MainActivityTest.jpeg(new File(folder, name));
        }
        album = Robolectric.buildActivity(ViewFilesActivity.class, open).setup().get();
        // The album lists its files in a background task, so the grid is read only after that task
        // has finished.
        Host.waitFor(() -> album.myAsyncTaskLoadFiles.getStatus() == AsyncTask.Status.FINISHED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsNewestFirstOpensTappedOneAndReloadsAfterDelete() {
        GridView grid = album.findViewById(R.id.gridview);
        assertEquals(Arrays.asList(path(NEW), path(MID), path(OLD)), items(grid));

        // The cell is built directly from the adapter to check that it gets a thumbnail drawable.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertNotNull(((ImageView) cell.findViewById(R.id.picture)).getDrawable());
        grid.performItemClick(cell, 1, grid.getItemIdAtPosition(1));
        IntentForResult open = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(DoneActivity.class.getName(), open.intent.getComponent().getClassName());
        // The album opens the pager for a result with request code 5 and the path of the tapped
        // picture.
        assertEquals(5, open.requestCode);
        assertEquals(path(MID), open.intent.getStringExtra("IMG_PATH"));

        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, open.intent).setup().get();
        // The pager starts on the tapped position, here 1 for MID.
        assertEquals(1, done.myPager.getCurrentItem());
        done.findViewById(R.id.imgDel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(done::isFinishing));
        assertFalse(new File(path(MID)).exists());
        // RESULT_OK is what makes the album reload after this result is delivered back to it.
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());

        // The pager's result is passed back by hand, which starts a new load task that is then
        // waited on.
        shadowOf(album).receiveResult(open.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Host.waitFor(() -> album.myAsyncTaskLoadFiles.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(Arrays.asList(path(NEW), path(OLD)), items(grid));
    }

    @Test
    public void pagerButtonsActOnTheShownPicture() {
        GridView grid = album.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getItemIdAtPosition(0));
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        // Position 2 in the newest-first list is OLD, the picture both buttons must then use.
        done.myPager.setCurrentItem(2);
        // Waits on a condition that is already true, so the page change has been processed before
        // the buttons are clicked.
        Host.waitFor(() -> true);

        Uri shown = Uri.parse("content://" + done.getPackageName() + ".provider/app_folder/" + OLD);
        done.findViewById(R.id.imgSetWall).performClick();
        assertEquals(shown, chosen(done).getData());
        done.findViewById(R.id.imgShare).performClick();
        assertEquals(shown, chosen(done).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static Intent chosen(DoneActivity done) {
        // Both buttons wrap their intent in a chooser started for a result; the intent inside it
        // carries the picture's uri.
        Intent chooser = shadowOf(done).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String path(String name) {
        return new File(folder, name).getAbsolutePath();
    }

    private static java.util.List<Object> items(GridView grid) {
        Object[] items = new Object[grid.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = grid.getAdapter().getItem(i);
        }
        return Arrays.asList(items);
    }
}
