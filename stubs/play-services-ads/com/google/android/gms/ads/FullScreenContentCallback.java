// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad network here; every load reports failure.

package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
