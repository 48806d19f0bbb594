/* Stand-in for Google Mobile Ads, which is not served here: nothing ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

/** isLoaded() is always false, so show() is never reached. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
