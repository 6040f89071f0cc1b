/*
 * Tests Application start-up: the download count is reported to the config server only once, and
 * the saved URLs and adstartdelay timer are restored by onCreate. The server starts once for the
 * class, and waitUntil bridges the main looper and Volley's background threads.
 */
package com.landeto.colorswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import appconfig.AppConfigServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppConfigServer.start();
    }

    /** Runs the main looper until the condition holds, while Volley's threads answer. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 20 ms, about 10 seconds; the final assert then fails the
        // test instead of hanging it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void countsDownloadOnce() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        SharedPreferences brickhome = app.getSharedPreferences("brickhome", Context.MODE_PRIVATE);
        // isadd_indownload 1 marks the report as done. The server keeps counts in a static map for
        // the whole JVM, so the count is only checked to be at least 1.
        waitUntil(() -> brickhome.getInt("isadd_indownload", 0) == 1);
        assertEquals(1, brickhome.getInt("clear_or_not", 0));
        int counted = AppConfigServer.downloads("com.landeto.colorswitch");
        assertTrue(counted >= 1);

        // A second onCreate must not report again; the sleep gives Volley time to send any request
        // before the count is compared.
        app.onCreate();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(counted, AppConfigServer.downloads("com.landeto.colorswitch"));
    }

    @Test
    public void restoresUrlsAndWaitsAdStartDelay() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("https://a.example/", "https://b.example/"));
        // Saved under URLS, the list is expected back in main_urls after onCreate.
        Utils.saveArrayList(urls, "URLS");
        app.getSharedPreferences("admobad", Context.MODE_PRIVATE).edit().putString("adstartdelay", "5000").apply();
        Application.shouldShowNextAd = false;

        app.onCreate();

        assertEquals(urls, Application.main_urls);
        // adstartdelay 5000: no ad is due at 4999 ms, and one is due at 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(Application.shouldShowNextAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(Application.shouldShowNextAd);
    }
}
