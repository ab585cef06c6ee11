/*
 * Tests SplashActivity's start-up permission flow against a local ad settings server. The screen
 * asks for six permissions and asks again after a plain denial. When one is denied for good, it
 * closes with a toast. Once all are granted, it makes the app's folder in external storage, opens
 * MainActivity and sends one ad settings request. setUp points Global at the server and deletes
 * the folder so each test can see it being made.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import adserver.AdSettingsServer;
import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The order must match the splash screen's request exactly: assertArrayEquals compares element
     * by element, and the result arrays below are indexed the same way.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    private AdSettingsServer server;
    private File folder;

    @Before
    public void setUp() throws Exception {
        server = AdSettingsServer.start(0);
        Global.dmn = server.getBaseUrl();
        Global.valid_until = "";
        folder = new File(Environment.getExternalStorageDirectory() + app.getString(R.string.app_file_path));
        // File.delete removes only a file or an empty folder and reports failure by returning
        // false, which is ignored here.
        folder.delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartAsksUntilGrantedThenMakesFolderAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(SplashActivity.RequestPermissionCode, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        // One entry per permission, six in all, matching the PERMISSIONS order.
        int[] denied = new int[6];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // A plain denial: the system may still ask.
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // After a plain denial the screen must ask again: the last request must be a new object
        // and the screen must not finish.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        Host.waitFor(() -> true);
        assertNotSame(asked, shadow.getLastRequestedPermission());
        // Drains every recorded start and requires each one to be a permission request, so nothing
        // else, such as MainActivity, was opened.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }
        assertFalse(splash.isFinishing());

        int[] granted = new int[6];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Permissions are granted in the app's shadow as well as in the result array, so a later
        // permission check by the screen agrees with the result.
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(Host.waitFor(splash::isFinishing));
        assertTrue(folder.isDirectory());
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one request reaches the ad server once MainActivity is opened.
        assertTrue(Host.waitFor(() -> server.getRequestCount() == 1));
    }

    @Test
    public void deniedForGoodClosesInsteadOfAskingAgain() {
        // The three network permissions, indexes 3 to 5, are already granted; camera, read and
        // write storage at 0 to 2 are denied.
        shadowOf(app).grantPermissions(PERMISSIONS[3], PERMISSIONS[4], PERMISSIONS[5]);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[6];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        results[3] = results[4] = results[5] = PackageManager.PERMISSION_GRANTED;
        // Only read storage has a rationale; camera and write storage have none, so they count as
        // denied for good.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        shadowOf(splash).clearNextStartedActivities();
        // The camera was denied with "don't ask again": no rationale is due for it.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // The same request object means the screen did not ask again and finished instead, with
        // the msg_permissions toast and no next screen.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
        assertEquals(app.getString(R.string.msg_permissions), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void grantedStartAsksNothingAndOpensMain() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Host.waitFor(splash::isFinishing));
        // With everything granted beforehand, no permission request is made at all.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(folder.isDirectory());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
