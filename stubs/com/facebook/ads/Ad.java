/* Stand-in for the Facebook Audience Network SDK, which is not served here: it never has an ad to give. */
package com.facebook.ads;

public interface Ad {
}
