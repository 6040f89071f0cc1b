/*
 * Single callback taking a context, a source label and a point count.
 */
package com.landeto.colorswitch;

import android.content.Context;

public interface adClickInterface {

    public void addWalletShowAd(Context context, String from, int points);

}
