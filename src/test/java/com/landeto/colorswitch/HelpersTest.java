/*
 * Tests Utils helpers and apidata's config URL on a plain Robolectric Activity: date formatting,
 * the more-apps link, sharing with a fallback toast, and the api_key built from the package's
 * signatures.
 */
package com.landeto.colorswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void formatsUnixSecondsAsDate() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // UTC and US English make the result independent of the machine. 86400 seconds is one
            // day after the epoch, hence 2 January. The finally block restores both defaults for
            // the other tests.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            Locale.setDefault(Locale.US);
            assertEquals("2 January, 1970", Utils.getDateFromUnix(86400));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void moreAppsFallsBackToWebPage() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Only an https view handler is registered, and checkActivities makes any start with no
        // matching activity fail. goMoreApps is expected to end on the developer web page.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(activity.getApplication()).checkActivities(true);

        Utils.goMoreApps(activity);

        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Publisher",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharesImageAndTextOrToastsWhenNoneCan() {
        Utils.shareApps(activity, "content://com.landeto.colorswitch/icon.png");
        // The share intent comes wrapped in a chooser; the stream is the given content URI, and
        // the text ends with the app link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.landeto.colorswitch/icon.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://links.example/app"));

        // With activity checking on, nothing can take the chooser, and a toast is expected
        // instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Utils.shareApps(activity, "content://com.landeto.colorswitch/icon.png");
        assertEquals(" Sorry, Not able to Share!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configUrlCarriesPackageAndKeyHash() throws Exception {
        String front = "https://api.example/app-config/get_app_data?package_name=com.landeto.colorswitch&api_key=";
        // Without signatures, the key part of the URL reads null.
        assertEquals(front + "null", new apidata().getauthourl(activity));

        PackageInfo info = activity.getPackageManager().getPackageInfo("com.landeto.colorswitch", 0);
        // The expected key is fixed for exactly these two signatures; changing either one changes
        // it.
        info.signatures = new Signature[] {new Signature("0004"), new Signature("0102")};
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals(front + "82SIwIMDsqXWk4SzoF*M/ZWj3wA=", new apidata().getauthourl(activity));
    }
}
