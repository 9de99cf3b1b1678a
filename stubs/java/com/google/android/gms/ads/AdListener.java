// Stand-in for Google's interstitial ads, which are not rebuilt here.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here, whereas the Google Mobile Ads AdListener also has onAdLoaded,
 * onAdFailedToLoad and others.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
