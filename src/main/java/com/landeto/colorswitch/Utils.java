/*
 * Static helpers for formatting dates, opening the publisher's store listing and sharing an image
 * with fixed promotional text. It also saves and loads string lists as Gson JSON in
 * Application.sharedPreferences, under the caller's key.
 */
package com.landeto.colorswitch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utils {

    public static final int LIST_AD_DELTA = 5;
    /**
     * Used as the id query value in both store URIs; the plus sign encodes a space there.
     */
    public static final String PUB_NAME = "Sample+Publisher";

    /**
     * Multiplies seconds by 1000 because Date takes milliseconds, so 1500 becomes 1,500,000 ms.
     * The result is formatted in the default time zone and locale as day, full month name and
     * year.
     */
    public static String getDateFromUnix(long unix) {
        Date date = new Date(unix * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM, yyyy");
        return formatter.format(date);
    }

    /**
     * Tries the market: scheme first and falls back to the https web listing when no app handles
     * it. A failure of the fallback is ignored silently.
     */
    public static void goMoreApps(Context context) {
        Uri uri = Uri.parse("market://dev?id=" + Utils.PUB_NAME);
        Uri fallback = Uri.parse("https://play.google.com/store/apps/developer?id=" + Utils.PUB_NAME);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anf) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, fallback));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Attaches iconPath, parsed as a URI, as the PNG stream and shows a chooser. The receiving app
     * must be able to read that URI, and if no app accepts the intent the user sees a short toast.
     */
    public static void shareApps(Context context, String iconPath) {
        Uri imageUri = Uri.parse(iconPath);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"\n*Are you a good businessman??*\n\n" + "Your friend invited you to *Download* this app.\n\n" +
                        "\uD83D\uDD25 Learning Guide to Earn $100+ Daily\n" +
                        "\uD83D\uDD25 1000+ Videos on Business Ideas\n" +
                        "\uD83D\uDD25 Earn Money in Side Business\n" +
                        "\uD83D\uDD25 Expand your Current Business\n" +
                        "\uD83D\uDD25 Earn Money Online\n" +
                        "\uD83D\uDD25 100+ Business Ideas for 2020\n\n" +
                        "\uD83D\uDC47    \uD83D\uDC47    \uD83D\uDC47   \uD83D\uDC47\n" + "\uD83D\uDD25 https://links.example/app");
        try {
            context.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " Sorry, Not able to Share!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the list as a JSON array string under key and writes it asynchronously with apply().
     */
    public static void saveArrayList(ArrayList<String> list, String key) {
        SharedPreferences.Editor editor = Application.sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public static ArrayList<String> getArrayList(String key) {
        Gson gson = new Gson();
        String json = Application.sharedPreferences.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Returns null when nothing is stored under key, because Gson yields null for null input.
        return gson.fromJson(json, type);
    }
}
