/* Stand-in for the Facebook Audience Network SDK, which is not served here: it never has an ad to give. */
package com.facebook.ads;

import android.content.Context;

/** Every load ends in the listener's onError with NO_FILL; isAdLoaded() stays false. */
public class InterstitialAd implements Ad {

    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mListener != null) {
            mListener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
