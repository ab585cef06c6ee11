/*
 * Stand-in for StartApp's Ad: the type its interstitial callbacks pass.
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
