// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad network here; every load reports failure.

package com.google.android.gms.ads.initialization;

/** Empty: no adapters here. */
public class InitializationStatus {
}
