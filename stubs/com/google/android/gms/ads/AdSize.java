/*
 * Stand-in for Google Mobile Ads' AdSize: only the two sizes the app asks for.
 */
package com.google.android.gms.ads;

public enum AdSize {
    SMART_BANNER,
    MEDIUM_RECTANGLE
}
