/*
 * Stores the ad consent answer in the consent SDK's ConsentInformation and builds each AdRequest
 * from it. updateConsentStatus stores the latest status, getBundleAd reads it back, and
 * getAdRequest attaches that bundle as AdMob network extras. Since only PERSONALIZED lifts the
 * flag, UNKNOWN and NON_PERSONALIZED both give non-personalised ads.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import np.com.pacificregmi.all.nepali.fm.radio.R;

/**
 * Ads are non-personalised ("npa" = "1") unless the consent service has said personalised.
 */
public class GDPR {

    /**
     * Asks the consent service and keeps its answer for getBundleAd. A failed update keeps the
     * previous answer.
     */
    public static void updateConsentStatus(Activity activity) {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {activity.getString(R.string.admob_publisher_id)};
        // The update answers later through this listener, so a getAdRequest made before then uses
        // whatever status was stored earlier.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                consentInformation.setConsentStatus(consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
            }
        });
    }

    public static Bundle getBundleAd(Context context) {
        Bundle extras = new Bundle();
        if (ConsentInformation.getInstance(context).getConsentStatus() != ConsentStatus.PERSONALIZED) {
            extras.putString("npa", "1");
        }
        return extras;
    }

    public static AdRequest getAdRequest(Context context) {
        // Network extras are keyed by adapter class, so the npa flag goes to the AdMob adapter.
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAd(context)).build();
    }
}
