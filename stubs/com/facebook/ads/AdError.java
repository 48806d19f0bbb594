/* Stand-in for the Facebook Audience Network SDK, which is not served here: it never has an ad to give. */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError("No fill");
    private final String mErrorMessage;

    public AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
