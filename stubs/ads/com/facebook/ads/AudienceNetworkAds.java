// Stand-in for the Facebook Audience Network SDK, which no registry serves: only what the app calls.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /** Nothing to set up: each InterstitialAd loads on its own. */
    public static void initialize(Context context) {
    }

    /** The app runs in one process, so it is never the SDK's separate ads process. */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
