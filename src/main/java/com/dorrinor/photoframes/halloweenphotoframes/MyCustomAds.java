/*
 * Holds ad settings and picks which network serves each ad kind. initializeData stores the given
 * AdsBean, initializes MobileAds when AdMob is active, and configures the StartApp SDK from the
 * bean or from local resources. It then sets one code per ad kind (banner, interstitial, mrect,
 * native): 2 for the fb flags, 1 for AdMob, 3 for StartApp, and 0 when none applies. StartApp
 * configuration reads Global.ConsentStatusIsNonPersonalized at that moment, so the flag must be
 * set before this call.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import utils.AdsBean;
import utils.ConnectionDetector;

public class MyCustomAds {
    /**
     * The codes start at 0 and are only written while still 0. A second initializeData call
     * therefore keeps the earlier choices even if the new settings differ.
     */
    int bnr_cnt = 0;
    int intr_cnt = 0;
    int ntv_cnt = 0;
    int mrct_cnt = 0;
    public AdsBean adsBean;
    Context context;
    ConnectionDetector connectionDetector = null;

    public MyCustomAds(Context context) {
        this.context = context;
        connectionDetector = new ConnectionDetector(context);
    }

    public void initializeData(AdsBean adsBean) {
        this.adsBean = adsBean;

        // The bean passed in must be non-null, because every check here dereferences it.
        if (this.adsBean.getActive_admob()) {
            admobInitialize();
        }

        if (this.adsBean.getActive_startapp()) {
            startAppConfig();
        } else {
            startAppConfigLocal();
        }

        // network per ad type, first match wins: facebook=2, then admob=1, then startapp=3
        if (bnr_cnt == 0 && this.adsBean.getIs_fb_banner() && this.adsBean.getActive_facebook()) {
            bnr_cnt = 2;
        }
        if (intr_cnt == 0 && this.adsBean.getIs_fb_inter() && this.adsBean.getActive_facebook()) {
            intr_cnt = 2;
        }
        if (mrct_cnt == 0 && this.adsBean.getIs_fb_mrect() && this.adsBean.getActive_facebook()) {
            mrct_cnt = 2;
        }
        if (ntv_cnt == 0 && this.adsBean.getIs_fb_native() && this.adsBean.getActive_facebook()) {
            ntv_cnt = 2;
        }

        if (bnr_cnt == 0 && this.adsBean.getIs_admob_banner() && this.adsBean.getActive_admob()) {
            bnr_cnt = 1;
        }
        if (intr_cnt == 0 && this.adsBean.getIs_admob_inter() && this.adsBean.getActive_admob()) {
            intr_cnt = 1;
        }
        if (mrct_cnt == 0 && this.adsBean.getIs_admob_mrect() && this.adsBean.getActive_admob()) {
            mrct_cnt = 1;
        }
        if (ntv_cnt == 0 && this.adsBean.getIs_admob_native() && this.adsBean.getActive_admob()) {
            ntv_cnt = 1;
        }

        if (bnr_cnt == 0 && this.adsBean.getIs_startapp_banner() && this.adsBean.getActive_startapp()) {
            bnr_cnt = 3;
        }
        if (intr_cnt == 0 && this.adsBean.getIs_startapp_inter() && this.adsBean.getActive_startapp()) {
            intr_cnt = 3;
        }
        if (mrct_cnt == 0 && this.adsBean.getIs_startapp_mrect() && this.adsBean.getActive_startapp()) {
            mrct_cnt = 3;
        }
        if (ntv_cnt == 0 && this.adsBean.getIs_startapp_native() && this.adsBean.getActive_startapp()) {
            ntv_cnt = 3;
        }
    }

    private void admobInitialize() {
        MobileAds.initialize(context, adsBean.getAdmobAppid());
    }

    private void startAppConfig() {
        // Uses the bean's StartApp app id and return-ads flag. The splash and auto interstitial
        // settings below also follow bean flags.
        StartAppSDK.init(context,
                adsBean.getStartapp_app(),
                adsBean.getReturn_ads());
        // This method only turns the splash off; it never turns it back on.
        if (!adsBean.getSplash_ads()) StartAppAd.disableSplash();

        if (adsBean.getAuto_inter())
            StartAppAd.enableAutoInterstitial();
        else
            StartAppAd.disableAutoInterstitial();

        // Consent is passed as false when Global's non-personalized flag is set and true
        // otherwise, with the current time as its timestamp.
        if (Global.ConsentStatusIsNonPersonalized)
            StartAppSDK.setUserConsent (context, "pas", System.currentTimeMillis(), false);
        else
            StartAppSDK.setUserConsent (context, "pas", System.currentTimeMillis(), true);
    }

    /**
     * Used when StartApp is inactive in the settings. It takes the app id from resources and turns
     * return ads, splash and auto interstitial all off.
     */
    private void startAppConfigLocal() {
        StartAppSDK.init(context,
                context.getResources().getString(R.string.startapp_app),
                false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();

        if (Global.ConsentStatusIsNonPersonalized)
            StartAppSDK.setUserConsent (context, "pas", System.currentTimeMillis(), false);
        else
            StartAppSDK.setUserConsent (context, "pas", System.currentTimeMillis(), true);
    }
}
