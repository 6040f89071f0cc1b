/*
 * Tests SplashActivity's fetch of the app config over Volley. A full config is expected in admobad
 * and in Application's static tables, and MainActivity is then opened. A bad or unknown config
 * leaves admobad empty but still opens it, and a config with new_package shows an install prompt.
 * loadConfigs reloads the server's configs before each test and clears the stage tables, so
 * assertions see only what the splash loaded.
 */
package com.landeto.colorswitch;

import static com.landeto.colorswitch.AppStartTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.android.volley.RequestQueue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import appconfig.AppConfigServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String PACKAGE = "com.landeto.colorswitch";

    @Before
    public void loadConfigs() throws Exception {
        AppConfigServer.start();
        Application.stages.clear();
        Application.mileStone.clear();
    }

    /** Starts the splash and waits until Volley has handed it the config server's answer. */
    private SplashActivity splash() throws InterruptedException {
        AtomicBoolean answered = new AtomicBoolean();
        // compareAndSet(false, ...) can only turn the flag on, so a later unrelated event cannot
        // clear it. Only a finished get_app_data request counts.
        Application.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                answered.compareAndSet(false, event == RequestQueue.RequestEvent.REQUEST_FINISHED
                        && request.getUrl().contains("get_app_data")));
        // The activity is built first and then waited on, so the response is handled on the main
        // looper while waitUntil idles it.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(answered::get);
        return activity;
    }

    private static SharedPreferences admobad() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("admobad", Context.MODE_PRIVATE);
    }

    private static JSONObject storedConfig() throws Exception {
        // The path is relative, so the tests must run from the project's root directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/configs.json"))))
                .getJSONObject(PACKAGE);
    }

    @Test
    public void storesConfigAndOpensMain() throws Exception {
        SplashActivity activity = splash();

        SharedPreferences pref = admobad();
        // The expected values mirror the config this package has in configs.json; stages gain a
        // 100000 step there.
        assertEquals("1", pref.getString("status", null));
        assertEquals("[\"1.0\"]", pref.getString("vnames", null));
        assertEquals(1, pref.getInt("adclickcount", 0));
        assertEquals("ironsource-app-key", pref.getString("ironsourceappid", null));
        assertEquals("facebook-interstitial", pref.getString("facebook_ins", null));
        assertEquals("4000000", pref.getString("unityappid", null));
        assertEquals("30000", pref.getString("adtimegap", null));
        assertEquals(Arrays.asList(0, 5000, 20000, 100000), Application.stages);
        assertEquals(Integer.valueOf(50), Application.mileStone.get(5000));
        assertEquals(0, Application.initialBalance);
        assertEquals(20, Application.maxGamePoint);
        assertEquals(1000f, Application.factor, 0f);
        // The splash is expected to start MainActivity and finish itself; building MainActivity
        // from that very intent must load the start page.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MainActivity.class), main.getComponent());
        assertTrue(activity.isFinishing());
        WebView webView = Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(100);
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void opensMainOnBadConfigOrUnknownPackage() throws Exception {
        // A config with only status and admobenable is treated as bad, and nothing is written to
        // admobad.
        AppConfigServer.storeConfig(PACKAGE, "{\"status\":\"1\",\"admobenable\":\"1\"}");
        SplashActivity activity = splash();
        assertTrue(admobad().getAll().isEmpty());
        ComponentName main = new ComponentName(activity, MainActivity.class);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());

        // Removing the package makes the server answer 404.
        AppConfigServer.storeConfig(PACKAGE, null);
        activity = splash();
        assertTrue(admobad().getAll().isEmpty());
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installPromptOpensStoreOrLaunchesApp() throws Exception {
        String next = "com.example.next";
        // The stored config plus new_package makes the splash show the install dialog.
        AppConfigServer.storeConfig(PACKAGE, storedConfig().put("new_package", next).toString());
        SplashActivity activity = splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // With the package not installed, update opens its store page; a second prompt from
        // Application.update behaves the same.
        dialog.findViewById(R.id.update).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + next, store.getDataString());
        Application.getInstance().update(activity, next);
        ShadowDialog.getLatestDialog().findViewById(R.id.update).performClick();
        assertEquals(store.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a launcher activity of the package is registered, the first dialog's update button
        // launches it instead.
        ComponentName launcher = new ComponentName(next, next + ".Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        dialog.findViewById(R.id.update).performClick();
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());

    }
}
