// Stand-in for Google Mobile Ads' content ad (an ad service, not served here).
package com.google.android.gms.ads.formats;

/**
 * Lacks the real ad's advertiser getter.
 */
public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(String headline, String body, String callToAction, String logoUrl, String imageUrl) {
        super(headline, body, callToAction, logoUrl, imageUrl);
    }

    public Image getLogo() {
        return smallImage;
    }
}
