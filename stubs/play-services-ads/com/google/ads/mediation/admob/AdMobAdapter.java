// Stand-in for Google Mobile Ads' AdMob adapter (com.google.ads.mediation.admob): only a key for network extras.

package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
