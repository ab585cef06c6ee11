/*
 * Runs one Robolectric test that readies the host before any activity exists, then follows the
 * app's launch path. SplashActivity's setup runs at once, so the server URL, the fonts provider
 * and the permissions must be in place first. Host.waitFor drives the paused main looper until the
 * splash ends with settings stored. MainActivity is then built from the intent the splash started,
 * drawn over several frames, read view by view and written out as a PNG.
 */
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrinor.photoframes.halloweenphotoframes.Global;
import com.dorrinor.photoframes.halloweenphotoframes.MainActivity;
import com.dorrinor.photoframes.halloweenphotoframes.R;
import com.dorrinor.photoframes.halloweenphotoframes.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import adserver.AdSettingsServer;
import host.FontsHost;
import host.Host;
import utils.AppsBean;
import utils.DBController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device would, with Robolectric as its host: the ad-settings server
 * stand-in on 127.0.0.1 (Global.dmn points at it), the fonts provider registered, the user
 * granting the permissions; then SplashActivity, and the MainActivity it opens. Prints what the
 * main screen holds and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The base URL is read back from the returned server below rather than built from the
        // argument.
        AdSettingsServer server = AdSettingsServer.start(0);
        // Assigned before either activity is built, so code that reads Global.dmn during their
        // setup sees this server.
        Global.dmn = server.getBaseUrl();
        FontsHost.register(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DBController db = new DBController(app);
        // Both parts are needed: a finishing splash alone does not show that the reply was stored,
        // and selectAdsData gives my_update_time "" until a settings row exists.
        Host.waitFor(() -> splash.isFinishing() && !db.selectAdsData().getMy_update_time().isEmpty());
        System.out.println("Application: " + app.getClass().getSimpleName() + ", ad-settings requests: " + server.getRequestCount());

        // MainActivity is built from this exact intent so that it gets whatever extras the splash
        // put on it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View screen = main.getWindow().getDecorView();
        // Only gives png a value before the loop, which replaces it on every one of its 20 passes.
        Bitmap png = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Ion fetches the app icons once they are drawn; a few frames let them arrive.
        for (int frame = 0; frame < 20; frame++) {
            // A condition that is already true makes waitFor idle the main looper once and return.
            Host.waitFor(() -> true);
            Thread.sleep(100);
            // A new bitmap each frame, sized to the decor view; after 20 frames of about 100 ms
            // each, the last drawing is the one that gets saved.
            png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(png));
        }

        System.out.println("Screen: " + main.getClass().getSimpleName());
        LinearLayout ads = main.findViewById(R.id.llAds);
        for (int i = 0; i < ads.getChildCount(); i++) {
            System.out.println("  llAds: " + describe(ads.getChildAt(i)));
        }
        GridView apps = main.findViewById(R.id.gridApps);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            AppsBean bean = (AppsBean) apps.getAdapter().getItem(i);
            System.out.println("  gridApps: " + bean.getAppName() + " -> " + bean.getAppLink());
        }
        for (int id : new int[]{R.id.btn_camera, R.id.btn_gallery, R.id.btn_album, R.id.imgPrivacyPolicy, R.id.imgGDPRPolicy}) {
            View button = main.findViewById(id);
            // Both INVISIBLE and GONE print as hidden.
            System.out.println("  button " + main.getResources().getResourceEntryName(id)
                    + (button.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        }
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png (" + png.getWidth() + "x" + png.getHeight() + ")");
        server.stop();
    }

    /**
     * Names a view by its class, adding a TextView's text or following only the first child of a
     * group; a LinearLayout whose first child is a TextView showing Ad prints
     * android.widget.LinearLayout > android.widget.TextView "Ad".
     */
    private static String describe(View view) {
        if (view instanceof TextView) {
            return view.getClass().getName() + " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            return view.getClass().getName() + " > " + describe(((ViewGroup) view).getChildAt(0));
        }
        return view.getClass().getName();
    }
}
