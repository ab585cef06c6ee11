/*
 * Stand-in for StartApp's Banner: loads as it is made and answers later on the main looper,
 * showing a labelled box when StartAppSDK.init got an app id and failing otherwise.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Banner extends FrameLayout {
    public Banner(Context context, final BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String appId = StartAppSDK.getAppId();
                if (appId == null || appId.isEmpty()) {
                    listener.onFailedToReceiveAd(Banner.this);
                    return;
                }
                TextView label = new TextView(getContext());
                label.setText("StartApp " + Banner.this.getClass().getSimpleName() + " " + appId);
                label.setGravity(Gravity.CENTER);
                label.setBackgroundColor(Color.LTGRAY);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onReceiveAd(Banner.this);
            }
        });
    }
}
