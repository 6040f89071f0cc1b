/*
 * Loads the remote app configuration when the screen opens. It copies the fields into the private
 * "admobad" preferences and into the static stage tables on Application, then routes the user
 * onward. The request URL comes from apidata.getauthourl, and the Volley listeners decide the next
 * step. A network error, a JSONException or an empty new_package opens MainActivity and finishes
 * this activity. A non-empty new_package instead shows a dialog that can open that package, and
 * the splash stays open beneath it.
 */
package com.landeto.colorswitch;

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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        geturls();
    }

    /**
     * Builds the GET request and hands it to the shared queue. Everything after that happens in
     * the two listeners once the request completes.
     */
    private void geturls() {

        // A network or JSON failure opens MainActivity too, with the preferences stored so far.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, (new apidata().getauthourl(SplashActivity.this)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getString, getJSONArray and getJSONObject throw JSONException for a
                            // missing key, so every key read below must be present in the
                            // response.
                            JSONObject jsonObject = new JSONObject(response);
                            SharedPreferences sharedPreferences = SplashActivity.this.getSharedPreferences("admobad", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            String newPackage = jsonObject.getString("new_package");
                            // Each apply() commits the editor's pending edits asynchronously, so
                            // the values written before a later failure stay saved.
                            editor.putString("status", jsonObject.getString("status")).apply();

                            // The array is stored as its JSON text, so whoever reads "vnames" must
                            // parse it back into an array.
                            editor.putString("vnames", String.valueOf(jsonObject.getJSONArray("vnames"))).apply();
                            editor.putString("admobenable", jsonObject.getString("admobenable")).apply();
                            editor.putString("facebookenable", jsonObject.getString("facebookenable")).apply();
                            editor.putString("unityenable", jsonObject.getString("unityenable")).apply();
                            // Numeric settings arrive as strings and are stored as ints, so "3"
                            // becomes 3.
                            editor.putInt("adclickcount", Integer.parseInt(jsonObject.getString("adclickcount"))).apply();
                            editor.putInt("invideoad_time", Integer.parseInt(jsonObject.getString("invideoad_time"))).apply();

                            // saving IronSource ID
                            editor.putString("ironsourceappid", jsonObject.getJSONObject("admob").getString("ins")).apply();

                            // This nested object supplies three unit ids, which are saved under
                            // keys prefixed with its name.
                            JSONObject facebook_jsonObject = jsonObject.getJSONObject("facebook");
                            editor.putString("facebook_ins", facebook_jsonObject.getString("ins")).apply();
                            editor.putString("facebook_banner", facebook_jsonObject.getString("banner")).apply();
                            editor.putString("facebook_nativ", facebook_jsonObject.getString("nativ")).apply();

                            editor.putString("unityappid", jsonObject.getJSONObject("unity").getString("app")).apply();

                            // extradata
                            JSONObject dataObject = jsonObject.getJSONObject("extradata");
                            // These stay strings in preferences; maxgamepoint and factor are read
                            // back and parsed further down.
                            editor.putString("adtimegap", dataObject.getString("adtimegap")).apply();
                            editor.putString("maxgamepoint", dataObject.getString("maxgamepoint")).apply();
                            editor.putString("factor", dataObject.getString("factor")).apply();
                            editor.putString("adstartdelay", dataObject.getString("adstartdelay")).apply();


                            // storing stages
                            JSONObject stagesObject = dataObject.getJSONObject("points");
                            // Each key of "points" must be an integer stage and each value an
                            // integer percent. For example, "100": "20" puts 100 -> 20 into
                            // Application.mileStone.
                            Iterator<String> keys = stagesObject.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();
                                // A JSONException on one entry skips only that entry, and the loop
                                // goes on with the next key.
                                try {
                                    int percent = Integer.parseInt(stagesObject.getString(key));
                                    Application.mileStone.put(Integer.parseInt(key), percent);

                                } catch (final JSONException e) {

                                }

                            }

                            // Sorting the collected stage keys makes element 0 the smallest. Keys
                            // 500, 100 and 250 give stages [100, 250, 500], so initialBalance
                            // becomes 100.
                            Application.stages.addAll(Application.mileStone.keySet());
                            Collections.sort(Application.stages);

                            Application.initialBalance = Application.stages.get(0);


                            // Reads back the strings just stored and parses them. The defaults 25
                            // and 1000 apply only when the key is absent.
                            Application.maxGamePoint = Integer.parseInt(sharedPreferences.getString("maxgamepoint", "25"));
                            Application.factor = Float.parseFloat(sharedPreferences.getString("factor", "1000"));


                            // An empty new_package means no other package is offered, so the app
                            // goes on to MainActivity.
                            if (newPackage.equalsIgnoreCase("")) {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // finish() is not called on this path, so the splash activity
                                // stays under the dialog.
                                update(newPackage);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("checkforerrors", "onResponse: " + e.getMessage());
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports failed requests here, including no connection, timeouts and error
                // status codes; the app then continues with whatever preferences were already
                // stored.
                Log.e("checkforerrors", "onResponse: " + error.getMessage());
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }) {
            // Returns an empty parameter map. The query string the server reads is already built
            // into the URL by getauthourl.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                return map;
            }
        };
        // The queue belongs to the Application singleton, and the request runs off the main
        // thread. Volley delivers both listeners on the main thread, which is why they can start
        // activities directly.
        Application.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Shows a full-width dialog with one button. The button opens the given package if it is
     * installed and otherwise opens its store page, built from the playstorurl_front string plus
     * the package name.
     */
    void update(final String packagename) {
        Dialog dialog = new Dialog(SplashActivity.this);
        // Back and outside taps cannot dismiss the dialog, so its button is the only way forward.
        dialog.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.installnewappdialog, null);
        dialog.setContentView(view);
        TextView proceed = view.findViewById(R.id.update);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (appInstalledOrNot(packagename)) {

                    try {
                        // If launching the installed package fails for any reason, the catch below
                        // opens its store page instead.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packagename);
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        try {
                            Uri uri = Uri.parse(getResources().getString(R.string.playstorurl_front) + packagename);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e2) {

                        }
                    }

                } else {

                    try {
                        Uri uri = Uri.parse(getResources().getString(R.string.playstorurl_front) + packagename);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e2) {

                    }

                }

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
        }
        dialog.show();
        // The window is adjusted after show(): it gets full width, a content height, and a
        // transparent background so the inflated layout supplies the visible shape.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * NameNotFoundException means the package is not installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // Only whether the lookup succeeds matters; the returned info and the GET_ACTIVITIES
            // detail are discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
