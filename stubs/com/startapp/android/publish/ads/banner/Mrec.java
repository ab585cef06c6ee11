/*
 * Stand-in for StartApp's Mrec (medium rectangle): behaves as the stand-in Banner, labelled Mrec.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;

public class Mrec extends Banner {
    public Mrec(Context context, BannerListener listener) {
        super(context, listener);
    }
}
