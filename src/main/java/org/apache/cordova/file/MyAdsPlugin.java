/*
 * Cordova plugin for the "showads" action. The first argument must be a JSON object whose key "0"
 * holds a message and whose key "1" holds an integer string of points. Both values are passed to
 * addWalletShowAd, and any other action returns false.
 */
package org.apache.cordova.file;

import com.landeto.colorswitch.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdsPlugin extends CordovaPlugin {


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("showads")) {

            String input = args.get(0).toString();
            JSONObject jsonObject = new JSONObject(input);
            String message = jsonObject.getString("0");
            int points = Integer.parseInt(jsonObject.getString("1"));
            new MainActivity().addWalletShowAd(cordova.getContext(),message,points);
            return true;
        }
        return false;
    }
}
