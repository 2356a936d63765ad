package np.com.pacificregmi.all.nepali.fm.radio.activities;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.utils.GDPR;

/**
 * Once the ads SDK is ready, loads the interstitial that MainActivity.clickPlay shows. A loaded ad
 * is kept in the activity; after a failed load the field stays as it was.
 */
public class AdsInitListener implements OnInitializationCompleteListener {

    public final MainActivity activity;

    public AdsInitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
        InterstitialAd.load(
                activity,
                activity.getString(R.string.admob_interstitial_unit_id),
                GDPR.getAdRequest(activity),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        activity.interstitialAd = ad;
                    }
                });
    }
}
