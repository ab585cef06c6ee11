/*
 * Stand-in for StartApp's StartAppSDK: keeps the app id from init, which decides whether StartApp
 * ads load (an empty or missing id makes them fail). Consent is accepted and ignored.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    private static String appId;

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }

    /** The app id given to the last init call (stand-in only, read by the StartApp ads). */
    public static String getAppId() {
        return appId;
    }
}
