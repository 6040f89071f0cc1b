/*
 * Builds the configuration request URL from a fixed base path, this app's package name and a key
 * hash derived from the signing certificate.
 */
package com.landeto.colorswitch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.security.MessageDigest;

public class apidata {

    public String urlfront = "https://api.example/app-config/";

    public String getauthourl(Context mContext){
        return urlfront+"get_app_data"+"?package_name="+mContext.getPackageName()+"&api_key="+getKeyHash(mContext);
    }

    @Nullable
    private String getKeyHash(final Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo("com.landeto.colorswitch",
                    PackageManager.GET_SIGNATURES);
            if (packageInfo == null
                || packageInfo.signatures == null
                || packageInfo.signatures.length <= 0) {
                return null;
            }
            Signature signature = packageInfo.signatures[0];
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            messageDigest.update(signature.toByteArray());
            return  Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP).replace("+","*");
        }
        catch (final Exception ignored) {
        }
        return null;
    }
}
