// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad network here; every load reports failure.
// This is the old interstitial API (ad built with a context, loaded with loadAd, shown with show()).

package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports failure later, on the main looper, to the listener set by then. */
    public void loadAd(AdRequest adRequest) {
        LoadAdError.reportNoFill(() -> adListener);
    }

    /** Nothing ever fills. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
