// Stand-in for Google's interstitial ads, which are not rebuilt here.
package com.google.android.gms.ads;

/**
 * The Builder has no setters here, unlike AdRequest.Builder in Google Mobile Ads.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
