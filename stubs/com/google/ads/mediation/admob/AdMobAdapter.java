/*
 * Stand-in for the AdMob mediation adapter: only its class is used, as the key of the
 * non-personalized extras bundle in an AdRequest.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
