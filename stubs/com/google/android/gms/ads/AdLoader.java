// Stand-in for Google Mobile Ads' AdLoader (an ad service, not served here). It serves only the
// ad that its caller put up beforehand for an ad unit id with serve(), as the network's server
// would, and otherwise calls onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {
    private static final Map<String, NativeAd> SERVED = new HashMap<>();

    private final Builder builder;

    /** Puts up the ad the network serves for the ad unit id. */
    public static void serve(String adUnitId, NativeAd ad) {
        SERVED.put(adUnitId, ad);
    }

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The request is ignored and callbacks run synchronously; the real loader fetches in the
     * background. options must have been set or this throws.
     */
    public void loadAd(AdRequest request) {
        NativeAd ad = SERVED.get(builder.adUnitId);
        if (ad == null) {
            builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        ad.load(builder.context, builder.adListener, builder.options.shouldReturnUrlsForImageAssets());
        // Dispatches on the served ad's class without checking that a listener for that format was
        // registered, unlike the real loader, which only returns formats it was built for.
        if (ad instanceof NativeAppInstallAd) {
            builder.appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
        } else {
            builder.contentListener.onContentAdLoaded((NativeContentAd) ad);
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
