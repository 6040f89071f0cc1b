// Stand-in for the Facebook Audience Network SDK, which no registry serves: only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads when it has a placement id; show() plays the ad once, and the viewer's close reaches the
 * listener on the main looper after show() returns.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private boolean loaded;
    private AbstractAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = placementId != null && !placementId.isEmpty();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }
}
