// Stand-in for the Google consent service SDK (com.google.ads.consent): no consent service here; updates report failure.

package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
