/*
 * One test: building MainActivity loads the local start page into the web view under id 100 and
 * makes all three ad networks ready from the admobad keys.
 */
package com.landeto.colorswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsLaunchPageAndAdNetworks() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("admobad", Context.MODE_PRIVATE).edit()
                .putString("ironsourceappid", "iron-key")
                .putString("facebook_ins", "fb-placement")
                .putString("unityappid", "4000000").apply();
        // Resets the two SDKs' static state, so their readiness has to come from MainActivity's
        // own start-up.
        IronSource.init(null, "");
        UnityAds.initialize(null, "", false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        WebView webView = (WebView) activity.findViewById(100);
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(IronSource.isRewardedVideoAvailable());
        assertTrue(Application.facebookInterstitial.isAdLoaded());
        assertTrue(UnityAds.isReady("rewarded"));
    }
}
