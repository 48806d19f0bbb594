/* Stand-in for the Facebook Audience Network SDK, which is not served here: it never has an ad to give. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** Every load ends in the listener's onError with NO_FILL; there is never any ad text. */
public class NativeAd implements Ad {

    private NativeAdListener mListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mListener != null) {
            mListener.onError(this, AdError.NO_FILL);
        }
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void destroy() {
        mListener = null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
