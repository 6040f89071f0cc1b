/*
 * Cordova host activity that preloads the three ad SDKs, sends earned points by broadcast to the
 * component mastergames.rewards.gameprix.MyBroadcastReceiver, and then may show an ad through
 * Application.showad. It registers MyBroadcastReceiver for incoming updates between onCreate and
 * onDestroy. It forwards lifecycle events to IronSource.
 */
package com.landeto.colorswitch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.ironsource.mediationsdk.IronSource;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity implements adClickInterface
{
    PackageStatusReceiver mReferrerClient;

    MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The receiver stays registered until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("mastergames.rewards.gameprix");
        registerReceiver(myBroadcastReceiver, filter);

        mReferrerClient = new PackageStatusReceiver();

        Bundle extra = getIntent().getExtras();
        if(extra !=null)
        {
            if(extra.getBoolean("cdvStartInBackground", false)) {
                moveTaskToBack(true);
            }
        }
        loadUrl(launchUrl);

        // Preloads all three providers so that a later showad can find ready ads.
        Application.loadIronSource(this);
        Application.facebookInterstitial =Application.loadadFacebook(this);
        Application.loadUnity(this);

    }

    @Override
    public void addWalletShowAd(Context mContext, String rewardScreen, int gamePoint){
        addToWallet(mContext,rewardScreen,gamePoint);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Application.shouldShowNextAd) {
                    Application.showad(mContext);
                }
            }
        },1500);
    }


    public void addToWallet(Context mContext, String rewardScreen, int gamePoint) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("mastergames.rewards.gameprix",
                "mastergames.rewards.gameprix.MyBroadcastReceiver"));
        intent.putExtra("Points", getPoints(mContext,gamePoint));

        mContext.sendBroadcast(intent);
    }

    /**
     * Small scores (below 5) earn a random 2 to 5 points. Otherwise the "Coins" balance selects a
     * band in stages. Example: base 20 with milestone 50 and gamePoint 500 gives 20*50/100 = 10,
     * then 10*1.5 = 15. With fewer than two stages, or a balance outside every band, the result is
     * 0.
     */
    private int getPoints(Context mContext, int gamePoint) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("brickhome",MODE_PRIVATE);
        int points=0;
        int coins = Integer.parseInt(Objects.requireNonNull(sharedPreferences.getString("Coins", "2000")));
        if(gamePoint<5){
            return ThreadLocalRandom.current().nextInt(2, 6);

        }
        else {
            for(int i=0;i<Application.stages.size()-1;i++){
                if(coins>=Application.stages.get(i) && coins<Application.stages.get(i+1)){
                    points = (int) (ThreadLocalRandom.current().nextInt(Application.maxGamePoint -3, Application.maxGamePoint +3) * Application.mileStone.get(Application.stages.get(i))/100*((gamePoint/Application.factor)+1));
                    break;
                }
            }
        }

        return points;
    }

    @Override
    public void onResume() {
        // IronSource needs these resume and pause calls to track the foreground activity.
        IronSource.onResume(this);
        super.onResume();

    }

    @Override
    public void onPause() {
        IronSource.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }
}
