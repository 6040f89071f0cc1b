/*
 * Robolectric tests of the app's ad and reward flow: the Cordova plugin's showads action, wallet
 * points from game point and balance stage, the balance broadcast, and how Application.showad
 * rotates interstitial networks. startMain seeds the admobad keys and Application's static stage
 * tables before MainActivity is built. It then idles past the start delay and resets the click
 * counter and ad source by reflection, so every test starts at the same point in the rotation.
 * nextAd drives a single showad call and tells from before-and-after state which network played.
 * rewardPoints reads the newest broadcast sent to the rewards receiver.
 */
package com.landeto.colorswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * rewardPoints requires the newest broadcast to name exactly this component.
     */
    private static final ComponentName REWARDS =
            new ComponentName("mastergames.rewards.gameprix", "mastergames.rewards.gameprix.MyBroadcastReceiver");

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * admobad holds the ad configuration the app reads; brickhome holds the Coins balance that the
     * stage tests move.
     */
    private final SharedPreferences admobad = app.getSharedPreferences("admobad", Context.MODE_PRIVATE);
    private final SharedPreferences brickhome = app.getSharedPreferences("brickhome", Context.MODE_PRIVATE);
    /**
     * Gets one entry each time a Unity ad finishes; nextAd compares its size before and after a
     * call.
     */
    private final List<String> unityFinished = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void startMain() throws Exception {
        // adtimegap 30000 is the gap that rotatesNetworksAndRestartsGapTimer times to the
        // millisecond. These keys are written before the activity is built.
        admobad.edit().putString("ironsourceappid", "iron-key").putString("facebook_ins", "fb-placement")
                .putString("unityappid", "4000000").putString("adtimegap", "30000").apply();
        // Stages are balance thresholds; mileStone gives each one the value that
        // pointsFollowGamePointAndStage takes as a percentage (50 at 5000 halves the reward).
        Application.stages.clear();
        Application.stages.addAll(Arrays.asList(0, 5000, 20000));
        Application.mileStone.clear();
        Application.mileStone.put(0, 100);
        Application.mileStone.put(5000, 50);
        Application.mileStone.put(20000, 20);
        // With maxGamePoint 20, a game point of 20 is expected to pay 17 to 22; factor 1000 gives
        // the 1 + 500 / 1000 boost.
        Application.maxGamePoint = 20;
        Application.factor = 1000f;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Past the ad-start delay of the app's start; the rotation begins anew, as in a new process.
        idle(20000);
        // Click count 1 makes each showad call due, which the rotation tests rely on.
        clickCount(1);
        // Source 0 makes the first shown ad facebook, as rotatesNetworksAndRestartsGapTimer
        // expects.
        setStatic("adSource", 0);
        UnityAds.addListener(new IUnityAdsListener() {
            public void onUnityAdsReady(String s) {
            }

            public void onUnityAdsStart(String s) {
            }

            public void onUnityAdsFinish(String s, UnityAds.FinishState state) {
                unityFinished.add(s);
            }

            public void onUnityAdsError(UnityAds.UnityAdsError error, String s) {
            }
        });
    }

    /**
     * Writes a private static int of Application; a wrong name throws NoSuchFieldException, and a
     * field that is not an int makes setInt fail.
     */
    private static void setStatic(String name, int value) throws Exception {
        Field field = Application.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    /**
     * adClickSet 1 with a count of 2 is expected to show on every second call, as in
     * showsEverySecondCallWithClickCountTwo.
     */
    private static void clickCount(int count) throws Exception {
        setStatic("adClickCurrent", count);
        setStatic("adClickSet", 1);
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that become due, so delayed posts
     * such as the gap timer and the dialog close fire at exact times.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int rewardPoints() {
        // Throws if nothing was broadcast; a missing Points extra yields -1, which fails every
        // range check.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reward = sent.get(sent.size() - 1);
        assertEquals(REWARDS, reward.getComponent());
        return reward.getIntExtra("Points", -1);
    }

    /**
     * Bounds are inclusive; the reward tests check a range rather than one exact value.
     */
    private static void assertBetween(int low, int high, int value) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }

    /** Calls showad and tells which network showed its ad, one second after the loading dialog. */
    private String nextAd() {
        InterstitialAd facebook = Application.facebookInterstitial;
        int unity = unityFinished.size();
        Dialog before = ShadowDialog.getLatestDialog();
        Application.shouldShowNextAd = true;
        Application.showad(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Showad opened no new loading dialog, so no ad was due or ready.
        if (dialog == before) {
            return "none";
        }
        assertTrue(dialog.isShowing());
        // The loading dialog lasts exactly 1000 ms: at 999 ms the flag is still set, and at 1000
        // ms the dialog is closed and the flag cleared.
        idle(999);
        assertTrue(Application.shouldShowNextAd);
        idle(1);
        assertFalse(dialog.isShowing());
        assertFalse(Application.shouldShowNextAd);
        // A replaced facebookInterstitial counts as facebook and a new Unity finish counts as
        // unity; anything else is only inferred to be ironsource.
        return Application.facebookInterstitial != facebook ? "facebook" : unityFinished.size() > unity ? "unity" : "ironsource";
    }

    @Test
    public void showadsPaysRewardThenShowsDueAd() throws Exception {
        // Reaches the plugin through the Cordova web view that MainActivity places under view id
        // 100.
        PluginManager plugins = ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager();
        // With no ad due, showads only pays the reward, and no dialog shows within 1500 ms.
        Application.shouldShowNextAd = false;
        plugins.exec("MyAdsPlugin", "showads", "cb1", "[{\"0\":\"spin\",\"1\":\"20\"}]");
        assertBetween(17, 22, rewardPoints());
        idle(1500);
        assertNull(ShadowDialog.getLatestDialog());

        Application.shouldShowNextAd = true;
        plugins.exec("MyAdsPlugin", "showads", "cb2", "[{\"0\":\"spin\",\"1\":\"20\"}]");
        // With an ad due, the loading dialog is expected at exactly 1500 ms, not before.
        idle(1499);
        assertNull(ShadowDialog.getLatestDialog());
        idle(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An action the plugin does not know returns false.
        assertFalse(plugins.getPlugin("MyAdsPlugin").execute("hide", new JSONArray(), null));
    }

    @Test
    public void pointsFollowGamePointAndStage() {
        // At zero balance a game point of 3 is expected to pay 2 to 5.
        activity.addToWallet(activity, "spin", 3);
        assertBetween(2, 5, rewardPoints());

        // The balance broadcast sets Coins to 6000, in the 5000 stage; idle delivers it before the
        // next reward.
        activity.sendBroadcast(new Intent("mastergames.rewards.gameprix").putExtra("Points", "6000"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.addToWallet(activity, "spin", 500);
        // 17 to 22, times 50 % for the 5000 stage, times 1 + 500 / 1000
        assertBetween(12, 16, rewardPoints());

        // At 20000 coins, the top stage, the same call is expected to pay nothing.
        brickhome.edit().putString("Coins", "20000").apply();
        activity.addToWallet(activity, "spin", 500);
        assertEquals(0, rewardPoints());
    }

    @Test
    public void balanceReceiverStoresCoins() {
        // Coins are stored as the string from the Points extra, and only after the looper delivers
        // the broadcast.
        activity.sendBroadcast(new Intent("mastergames.rewards.gameprix").putExtra("Points", "1500"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1500", brickhome.getString("Coins", null));

        // An intent with another action must leave the stored balance alone.
        new MyBroadcastReceiver().onReceive(app, new Intent("other").putExtra("Points", "9"));
        assertEquals("1500", brickhome.getString("Coins", null));
    }

    @Test
    public void rotatesNetworksAndRestartsGapTimer() {
        assertEquals("facebook", nextAd());
        // The close came a frame or so before nextAd returned; the gap is counted from it.
        idle(29900);
        // The gap is measured from the ad's close: 29900 ms on, no ad is due yet, and 100 ms more
        // makes one due.
        assertFalse(Application.shouldShowNextAd);
        idle(100);
        assertTrue(Application.shouldShowNextAd);
        // The order is facebook, ironsource, unity, then back to facebook.
        assertEquals("ironsource", nextAd());
        assertEquals("unity", nextAd());
        assertEquals("facebook", nextAd());
    }

    @Test
    public void showsEverySecondCallWithClickCountTwo() throws Exception {
        clickCount(2);
        // Skipped calls do not advance the rotation: the two shows are facebook, then ironsource.
        assertEquals(Arrays.asList("none", "facebook", "none", "ironsource"),
                Arrays.asList(nextAd(), nextAd(), nextAd(), nextAd()));
    }

    @Test
    public void alternatesTwoEnabledNetworks() {
        // facebookenable "0" drops facebook, and the two remaining networks alternate.
        admobad.edit().putString("facebookenable", "0").apply();
        assertEquals(Arrays.asList("ironsource", "unity", "ironsource"), Arrays.asList(nextAd(), nextAd(), nextAd()));
    }

    @Test
    public void loadsNetworkThatIsNotReady() {
        admobad.edit().putString("facebookenable", "0").putString("unityenable", "0").apply();
        // Re-initialising IronSource leaves it not ready. The first call then shows nothing but is
        // expected to make it available, and the next call shows it.
        IronSource.init(activity, "");
        assertEquals("none", nextAd());
        assertTrue(IronSource.isRewardedVideoAvailable());
        assertEquals("ironsource", nextAd());
    }
}
