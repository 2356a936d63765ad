/*
 * Reacts to the news screen's full-screen interstitial ad: once the user closes it, the fragment
 * loads a fresh interstitial so a later show has one ready.
 */
package app.fragment.listeners;

import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentNews;

/**
 * FullScreenContentCallback that loads the interstitial again when the user dismisses
 * the ad.
 */
public class NewsAdCallback extends FullScreenContentCallback {
    public final FragmentNews news;

    public NewsAdCallback(FragmentNews news) {
        this.news = news;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "onAdDismissedFullScreenContent: ");
        // The reload runs on every dismissal, before the superclass call.
        news.loadInterstitialAd();
        super.onAdDismissedFullScreenContent();
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
    }
}
