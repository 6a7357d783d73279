// Stand-in for Google Mobile Ads' AdMob adapter class (an ad service, not served here): only its
// name keys the network extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
