/*
 * Stand-in for StartApp's StartAppAd (interstitial): a load answers later on the main looper
 * (received when StartAppSDK.init got an app id); showAd reports displayed and then hidden.
 * Splash and automatic interstitials are never shown.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public StartAppAd(Context context) {
    }

    /**
     * This stub never reads the mode and decides readiness only from the app id, while the
     * StartApp SDK loads the kind of ad the mode names.
     */
    public void loadAd(AdMode mode, final AdEventListener listener) {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String appId = StartAppSDK.getAppId();
                ready = appId != null && !appId.isEmpty();
                if (ready) listener.onReceiveAd(StartAppAd.this);
                else listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(final AdDisplayListener listener) {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.adDisplayed(StartAppAd.this);
                listener.adHidden(StartAppAd.this);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public static void disableSplash() {
    }

    public static void enableAutoInterstitial() {
    }

    public static void disableAutoInterstitial() {
    }
}
