// Stand-in for Google Mobile Ads' app-install ad (an ad service, not served here).
package com.google.android.gms.ads.formats;

/**
 * Lacks the real ad's store, price and star rating getters.
 */
public class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(String headline, String body, String callToAction, String iconUrl, String imageUrl) {
        super(headline, body, callToAction, iconUrl, imageUrl);
    }

    public Image getIcon() {
        return smallImage;
    }
}
