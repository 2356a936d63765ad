/*
 * Reacts to the category screen's full-screen interstitial ad: once the user closes it, the
 * fragment is asked to load the next interstitial so one is ready for the next show.
 */
package app.fragment.listeners;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;

/**
 * FullScreenContentCallback that loads the interstitial again when the user dismisses
 * the ad.
 */
public class CategoryAdCallback extends FullScreenContentCallback {
    public final FragmentCategory category;

    public CategoryAdCallback(FragmentCategory category) {
        this.category = category;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "onAdDismissedFullScreenContent: ");
        category.loadInterstitialAd();
        super.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdImpression() {
        // Impressions need nothing extra, so only the superclass behaviour runs.
        super.onAdImpression();
    }
}
