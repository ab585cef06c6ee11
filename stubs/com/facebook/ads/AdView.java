/*
 * Stand-in for Facebook Audience Network's AdView: a load answers later on the main looper,
 * showing a labelled box when the placement id is set and failing when it is empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A load shows a grey label box instead of fetching an ad, and onAdClicked and onLoggingImpression
 * are never called, unlike the Audience Network view, which reports clicks and impressions.
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (adListener != null) adListener.onError(AdView.this, new AdError());
                    return;
                }
                removeAllViews();
                TextView label = new TextView(getContext());
                label.setText("Facebook " + adSize + " " + placementId);
                label.setGravity(Gravity.CENTER);
                label.setBackgroundColor(Color.LTGRAY);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (adListener != null) adListener.onAdLoaded(AdView.this);
            }
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
