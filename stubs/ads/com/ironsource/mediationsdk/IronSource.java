// Stand-in for the IronSource mediation SDK, which no registry serves: only what the app calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.UUID;

/**
 * A rewarded video is available once init has an app key; showRewardedVideo plays it through the
 * listener, from open to close, and the next one is available again.
 */
public class IronSource {

    private static final String ADVERTISER_ID = UUID.randomUUID().toString();
    private static String appKey = "";
    private static RewardedVideoListener listener;

    public static void init(Activity activity, String key) {
        appKey = key == null ? "" : key;
    }

    /** The stand-in keeps no per-user state. */
    public static void setUserId(String id) {
    }

    public static String getAdvertiserId(Context context) {
        return ADVERTISER_ID;
    }

    public static boolean isRewardedVideoAvailable() {
        return !appKey.isEmpty();
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void showRewardedVideo() {
        if (listener == null || !isRewardedVideoAvailable()) {
            return;
        }
        Placement placement = new Placement();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(placement);
        listener.onRewardedVideoAdClosed();
    }

    /** The video plays in the app's activity, which has nothing to hand on here. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
