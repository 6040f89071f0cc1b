/*
 * Stores the point value carried by a "mastergames.rewards.gameprix" broadcast as the "Coins"
 * string in "brickhome", where MainActivity.getPoints reads it back.
 */
package com.landeto.colorswitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("mastergames.rewards.gameprix".equals(intent.getAction())) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("brickhome",Context.MODE_PRIVATE);

            String points = intent.getStringExtra("Points");
            // Overwrites rather than adds. A missing extra is stored as the text "null".
            sharedPreferences.edit().putString("Coins", String.valueOf(points)).apply();
        }
    }
}
