// Stand-in for Google's interstitial ads, which are not rebuilt here: a load succeeds at once,
// and as there is no ad screen, show() logs the ad and closes it straight away.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        // Always false here, while the Google Mobile Ads InterstitialAd reports true during a
        // load.
        return false;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        Log.i("InterstitialAd", "showed interstitial " + adUnitId);
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
