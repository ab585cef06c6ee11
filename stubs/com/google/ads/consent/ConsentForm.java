/*
 * Stand-in for Google's consent SDK ConsentForm: a plain AlertDialog offering personalised or
 * non-personalised ads; the choice is reported through onConsentFormClosed.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * A native AlertDialog takes the place of Google's form, which is a web page fetched over the
 * network; here load always succeeds, onConsentFormError is never called, and userPrefersAdFree is
 * always false.
 */
public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ad consent")
                .setMessage("Show personalised ads? Privacy policy: " + privacyUrl)
                .setCancelable(false)
                .setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConsentFormClosed(ConsentStatus.PERSONALIZED, false);
                    }
                })
                .setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    /** Both choices are always offered, so the option calls only return the builder. */
    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
