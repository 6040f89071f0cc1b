// Stand-in for the Unity Ads SDK, which no registry serves: only what the app calls.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The "rewarded" placement is ready once initialize has a game id; show() plays it to the end,
 * which reaches the added listeners on the main looper after show() returns.
 */
public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static final String REWARDED = "rewarded";
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static String gameId = "";

    public static void initialize(Activity activity, String id, boolean testMode) {
        gameId = id == null ? "" : id;
    }

    public static boolean isReady(String placementId) {
        return !gameId.isEmpty() && REWARDED.equals(placementId);
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void show(Activity activity) {
        if (!isReady(REWARDED)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                listener.onUnityAdsStart(REWARDED);
                listener.onUnityAdsFinish(REWARDED, FinishState.COMPLETED);
            }
        });
    }
}
