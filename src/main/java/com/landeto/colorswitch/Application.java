/*
 * Runs process-wide setup for a Cordova game and rotates interstitial and rewarded ads between
 * Facebook Audience Network, IronSource and Unity. onCreate loads two preference files,
 * "brickhome" for game state and "admobad" for ad settings, and arms a timer that sets
 * shouldShowNextAd after "adstartdelay" milliseconds. Callers check that flag and then call
 * showad. showad counts calls, picks the next enabled provider and shows its ad behind a
 * one-second loading dialog; that provider's close callback clears the flag and restarts the timer
 * with "adtimegap". All ad state lives in static fields, so it persists across activities but
 * resets when the process restarts.
 */
package com.landeto.colorswitch;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Application extends android.app.Application{

    public static String CHANNEL_ID = "coins_up_update";
    public static int initialBalance;

    public static ArrayList<String> main_urls;

    private RequestQueue mRequestQueue;
    public static SharedPreferences sharedPreferences;
    private static Application mInstance;
    /**
     * Maps each coin threshold in stages to a percentage that getPoints applies to a reward.
     */
    public static HashMap<Integer,Integer> mileStone = new HashMap<>();
    /**
     * Coin thresholds that getPoints reads in pairs as the lower and upper bound of a band, so
     * they only match when stored in ascending order.
     */
    public static List<Integer> stages = new ArrayList<>();


    public static SharedPreferences pref;
    /**
     * How many showad calls it takes to show one ad, read from "adclickcount" with a default of 1,
     * which shows on every call.
     */
    private static int adClickCurrent = 1;
    /**
     * Counts showad calls since the last ad shown; it runs from 1 up to adClickCurrent and then
     * goes back to 1.
     */
    private static int adClickSet = 1;
    /**
     * Rotation cursor: 0 selects Facebook (or the first of two providers), 1 selects IronSource, 2
     * selects Unity. The field is shared by all the enabled-provider branches of showad.
     */
    private static int adSource = 0;
    /**
     * Becomes true when a startTimer delay ends and false when an ad closes, which spaces ads at
     * least "adtimegap" milliseconds apart.
     */
    public static boolean shouldShowNextAd = false;
    /**
     * MainActivity.onCreate must assign this before showfacebook runs, because showfacebook
     * dereferences it without a null check.
     */
    public static InterstitialAd facebookInterstitial;


    @Override
    public void onCreate() {


        super.onCreate();

        mInstance = this;

        AudienceNetworkAds.initialize(this);

        AudienceNetworkAds.isInAdsProcess(this);



        // "brickhome" holds game state such as the one-time flags below and the "Coins" balance.
        sharedPreferences = getSharedPreferences("brickhome",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        pref = getSharedPreferences("admobad", Context.MODE_PRIVATE);
        adClickCurrent = pref.getInt("adclickcount",1);

        // The download ping is retried on every launch until a successful response stores
        // isadd_indownload = 1.
        if (sharedPreferences.getInt("isadd_indownload",0)==0){
            plus_one();
        }

        // On the first launch only, wipes "brickhome" and then marks it so it is not wiped again.
        // plus_one above writes its flag asynchronously, after this point.
        if(sharedPreferences.getInt("clear_or_not",0)==0){

            editor.clear().apply();
            editor.putInt("clear_or_not",1).apply();

        }
        // main_urls is always non-null: either an empty list or the list stored under "URLS".
        main_urls = new ArrayList<>();
        if (sharedPreferences.contains("URLS")) {
            main_urls = Utils.getArrayList("URLS");
        }

        // Integer.parseInt throws NumberFormatException if the stored delay is not a plain
        // integer, which would crash startup.
        startTimer(Integer.parseInt(pref.getString("adstartdelay","20000")));
    }


    /**
     * Handler() binds to the calling thread's Looper, so this must be called from a thread with a
     * Looper, such as the main thread that runs onCreate and the ad callbacks.
     */
    public static void startTimer(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                shouldShowNextAd = true;
            }
        },time);
    }

    /**
     * The first branch whose provider flags are all "1" wins; a missing flag counts as "1".
     * "admobenable" gates IronSource. Example with adclickcount = 3: the first call moves
     * adClickSet 1→2, the second 2→3, and the third matches, resets it to 1 and shows an ad, so
     * one ad is shown per three calls. If all three flags are off, no branch runs and the counter
     * stays the same.
     */
    public static void showad(Context context){

        Log.e("checkforad","showad: 1");
        if(pref.getString("admobenable","1").equalsIgnoreCase("1")
                && pref.getString("unityenable","1").equalsIgnoreCase("1")
                && pref.getString("facebookenable","1").equalsIgnoreCase("1")){
            Log.e("checkforad","showad: 2");

            if(adClickSet ==adClickCurrent){

                adClickSet =1;
                if(adSource ==0){

                    // With all three providers enabled, the sequence cycles Facebook, IronSource,
                    // Unity.
                    adSource =1;
                    showfacebook(context);
                }
                else if(adSource ==1){

                    adSource =2;
                    showIronSource(context);
                }
                else{

                    adSource =0;
                    showunity(context);
                }
            }
            else {

                adClickSet++;
            }

        }
        else if(pref.getString("admobenable","1").equalsIgnoreCase("1")
                && pref.getString("unityenable","1").equalsIgnoreCase("1")){
            if(adClickSet ==adClickCurrent){

                adClickSet =1;
                if(adSource ==0){
                    //show ironSource
                    adSource =1;
                    // In the two-provider branches, any adSource other than 0 (including 2 left
                    // over from the three-provider cycle) picks the second provider.
                    showIronSource(context);
                }
                else {
                    //show unity
                    adSource = 0;
                    showunity(context);
                }

            }
            else {

                adClickSet++;
            }

        }
        else if(pref.getString("unityenable","1").equalsIgnoreCase("1")
                && pref.getString("facebookenable","1").equalsIgnoreCase("1")){
            if(adClickSet ==adClickCurrent){

                adClickSet =1;
                if(adSource ==0){
                    //show facebook
                    adSource =1;
                    showfacebook(context);
                }
                else {
                    //show unity
                    adSource = 0;
                    showunity(context);
                }

            }
            else {

                adClickSet++;
            }

        }
        else if(pref.getString("admobenable","1").equalsIgnoreCase("1")
                && pref.getString("facebookenable","1").equalsIgnoreCase("1")){
            if(adClickSet ==adClickCurrent){

                adClickSet =1;
                if(adSource ==0){
                    //show facebook
                    adSource =1;
                    showfacebook(context);
                }
                else {
                    //show ironSource
                    adSource = 0;
                    showIronSource(context);
                }
            }
            else {

                adClickSet++;
            }

        }

        else if(pref.getString("facebookenable","1").equalsIgnoreCase("1")){
            if(adClickSet ==adClickCurrent){
                //show facebook
                adClickSet =1;
                showfacebook(context);

            }
            else {

                adClickSet++;
            }

        }
        else if(pref.getString("admobenable","1").equalsIgnoreCase("1")){
            if(adClickSet ==adClickCurrent){
                //show ironSource
                adClickSet =1;
                showIronSource(context);
            }
            else {

                adClickSet++;
            }

        }
        else if(pref.getString("unityenable","1").equalsIgnoreCase("1")){
            if(adClickSet ==adClickCurrent){
                //show unity
                adClickSet =1;
                showunity(context);
            }
            else {

                adClickSet++;
            }

        }

    }

    public static void showIronSource(Context context) {

        
        Log.e("checkforad","showIronSource: ");
        // If no video is ready, this call only starts loading one, so the ad is skipped and only a
        // later showad call can show it.
        if(IronSource.isRewardedVideoAvailable()) {
            // Only the close callback matters: it ends the gap and restarts the timer. If the ad
            // fails to show, shouldShowNextAd stays true.
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    shouldShowNextAd = false;
                    startTimer(Integer.parseInt(pref.getString("adtimegap","30000")));

                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean b) {

                }

                @Override
                public void onRewardedVideoAdStarted() {

                }

                @Override
                public void onRewardedVideoAdEnded() {
                    
                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {


                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onRewardedVideoAdClicked(Placement placement) {

                }

            });

            // Shows a full-screen, non-cancelable loading screen for 1000 ms before the ad
            // appears.
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adloadinground,null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Any exception from dismissing is ignored, so the ad is still shown.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    IronSource.showRewardedVideo();
                }
            },1000);




        }

        else {

            loadIronSource(context);


        }
        
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. Uses the device
     * advertiser id as the user id and initializes with the "ironsourceappid" key from ad
     * settings.
     */
    public static void loadIronSource(Context context){

        Activity activity = (Activity)context;
        IronSource.setUserId(IronSource.getAdvertiserId(activity));
        IronSource.init(activity,pref.getString("ironsourceappid",""));
    }



    public static void showfacebook(Context context) {


        Log.e("checkforad","showfacebook: ");
        // When the ad is not loaded, a new InterstitialAd replaces the old one and starts loading
        // for a later call.
        if(facebookInterstitial.isAdLoaded()) {

            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adloadinground,null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }

                    // The listener is attached right after show(). On dismissal it swaps in a
                    // freshly loading ad, because a shown interstitial is not shown again here.
                    facebookInterstitial.show();
                    // Set a listener to get notified when the ad is dismissed
                    facebookInterstitial.setAdListener(new AbstractAdListener() {
                        /**
                         * Called when the interstitial is dismissed; loads the next ad
                         * and restarts the ad gap timer.
                         *
                         * @param ad Ad object.
                         */
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);

                            facebookInterstitial = loadadFacebook(context);
                            shouldShowNextAd = false;
                            startTimer(Integer.parseInt(pref.getString("adtimegap","30000")));

                        }
                    });
                }
            },1000);


        }

        else {

            facebookInterstitial = loadadFacebook(context);


        }
    }

    /**
     * Returns at once with an ad whose load runs asynchronously; showfacebook checks isAdLoaded
     * later. The placement id comes from "facebook_ins", with an empty default.
     */
    public  static InterstitialAd loadadFacebook(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("admobad",MODE_PRIVATE);
        InterstitialAd interstitialAd = new InterstitialAd(context, sharedPreferences.getString("facebook_ins",""));
        interstitialAd.loadAd();

        return interstitialAd;
    }



    public static void showunity(Context context) {

        
        Log.e("checkforad","showunity: ");
        // Checks the Unity placement named "rewarded". If it is not ready, loadUnity initializes
        // the SDK and this call shows nothing.
        if(UnityAds.isReady("rewarded")) {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adloadinground,null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    // context must be an Activity for both this show call and loadUnity.
                    UnityAds.show((Activity)context);
                    UnityAds.addListener(new IUnityAdsListener() {
                        @Override
                        public void onUnityAdsReady(String s) {

                        }

                        @Override
                        public void onUnityAdsStart(String s) {

                        }

                        @Override
                        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                            // The gap timer restarts whether the video was completed, skipped or
                            // ended in an error.
                            shouldShowNextAd = false;
                            startTimer(Integer.parseInt(pref.getString("adtimegap","30000")));
                            if (finishState == UnityAds.FinishState.COMPLETED) {

                            } else if (finishState == UnityAds.FinishState.SKIPPED) {

                            } else if (finishState == UnityAds.FinishState.ERROR) {

                            }
                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                        }
                    });
                }
            },1000);



        }

        else {

            loadUnity(context);


        }

    }


    /**
     * Initializes with the "unityappid" key from ad settings; the false argument leaves test mode
     * off.
     */
    public static void loadUnity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("admobad", MODE_PRIVATE);
        String adunityappid = sharedPreferences.getString("unityappid","");
        UnityAds.initialize((Activity)context,adunityappid,false);
    }






    /**
     * POSTs this app's package name to the download-count URL. Only a JSON reply whose "status"
     * equals "true" (in any case) sets the done flag; network errors and unparseable replies are
     * ignored, so the next launch sends the ping again.
     */
    void plus_one() {


        String url = getResources().getString(R.string.download_count_url);


        StringRequest postRequest = new StringRequest(Request.Method.POST, url, response -> {


            try {

                JSONObject obj = new JSONObject(response);


                if (obj.getString("status").equalsIgnoreCase("true")) {


                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putInt("isadd_indownload", 1);

                    editor.apply();


                }


            } catch (JSONException ignored) {

            }

        },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("package_name", getPackageName());

                return params;
            }

        };

        Application.getInstance().addToRequestQueue(postRequest);


    }

    /**
     * Every request gets the VolleyLog.TAG tag, so all of them could be cancelled as a group
     * through that tag.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(VolleyLog.TAG);
        getRequestQueue().add(req);
    }

    /**
     * Creates the queue lazily on first use, with the application context so it does not hold an
     * activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized Application getInstance() {
        return mInstance;
    }



    /**
     * Shows a non-cancelable dialog whose update button opens packageName. An installed app is
     * started directly; otherwise, or if launching throws (for example when the app has no launch
     * intent), the store URL is built from playstorurl_front plus the package name. If no activity
     * can handle that URL, the tap is silently ignored.
     */
    void update(Activity activity, String packageName) {

        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.installnewappdialog, null);

        dialog.setContentView(view);

        TextView update = view.findViewById(R.id.update);

        update.setOnClickListener(v -> {

            if (appInstalledOrNot(packageName)) {


                try {

                    Intent intent =

                            getPackageManager().getLaunchIntentForPackage(packageName);


                    activity.startActivity(intent);
                } catch (Exception ignored) {

                    try {
                        Uri uri = Uri.parse(getResources().getString(R.string.playstorurl_front) + packageName);
                        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(goMarket);
                    } catch (ActivityNotFoundException e) {
                    }

                }


            } else {
                try {
                    Uri uri = Uri.parse(getResources().getString(R.string.playstorurl_front) + packageName);
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                }

            }


        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();

        }
        // The window is sized after show(), to full width and content height on a transparent
        // background, so the layout's own shape stays visible.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

    /**
     * Installed means the PackageManager can resolve the name; NameNotFoundException maps to
     * false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Center of the random base reward in MainActivity.getPoints, which draws from maxGamePoint -
     * 3 to maxGamePoint + 2.
     */
    public static int maxGamePoint = 20;
    /**
     * Divisor that turns gamePoint into a bonus multiplier in getPoints: a gamePoint of 1000
     * doubles the reward.
     */
    public static float factor =1000.0F;




}
