/*
 * Robolectric tests of the GDPR consent flow on the main screen and of its effect on AdMob banner
 * requests. setUp stores AdMob-only settings with one banner placement, so the first child of
 * llAds is always an AdMob AdView. An answer on the consent form sets
 * Global.ConsentStatusIsNonPersonalized, and MainActivity screens created after that add the npa
 * extra to their AdMob requests.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private static final String POLICY = "https://privacy-policy.example/privacy-policy.html";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Global.ConsentStatusIsNonPersonalized = false;
        // Only AdMob is enabled, with its banner switched on; auto_time and failed_request are
        // further settings stored alongside.
        JSONObject result = new JSONObject().put("active_admob", true).put("is_admob_banner", true)
                .put("auto_time", 30).put("failed_request", 3);
        Global.controller.insertAdsData(result, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // The placement's name is the banner kind prefix plus the screen's class name, which is
        // how MainActivity finds its placement id.
        Global.controller.insertPlacementData(new JSONObject()
                .put("name", "admob_banner_MainActivity").put("placement_id", "admob-banner-MainActivity"));
    }

    @Test
    public void unknownConsentAsksAndNonPersonalisedChoiceMarksNextAdMobRequest() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any consent answer, the first request carries no AdMob network extras, which
        // means personalised ads.
        assertNull(lastBannerRequest(first).getNetworkExtrasBundle(AdMobAdapter.class));
        AlertDialog form = awaitConsentForm();

        // The negative button picks non-personalised ads; the flag is set asynchronously, hence
        // the wait.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(() -> Global.ConsentStatusIsNonPersonalized));

        ShadowAlertDialog.reset();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle extras = lastBannerRequest(next).getNetworkExtrasBundle(AdMobAdapter.class);
        // The next screen's request asks for non-personalised ads with npa set to "1".
        assertEquals("1", extras.getString("npa"));
        Host.waitFor(() -> true);
        // Once consent is known, no form is shown again on later screens.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void consentButtonOpensFormOnceConsentIsKnown() {
        // With consent already stored as non-personalised, the screen sets the flag from it
        // without asking.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> Global.ConsentStatusIsNonPersonalized));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        main.findViewById(R.id.imgGDPRPolicy).performClick();
        // The form opens again only from the GDPR button, and the positive answer switches back to
        // personalised ads.
        awaitConsentForm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Host.waitFor(() -> !Global.ConsentStatusIsNonPersonalized));
    }

    @Test
    public void privacyButtonOpensPolicyPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.imgPrivacyPolicy).performClick();

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(POLICY, view.getDataString());
    }

    private static AdRequest lastBannerRequest(MainActivity main) {
        LinearLayout ads = main.findViewById(R.id.llAds);
        return ((AdView) ads.getChildAt(0)).getLastRequest();
    }

    /**
     * The form counts only once it is showing, and its message must contain the privacy policy
     * address.
     */
    private static AlertDialog awaitConsentForm() {
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(form).getMessage().toString().contains(POLICY));
        return form;
    }
}
