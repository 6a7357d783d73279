// Stand-in for Facebook Audience Network's ad listener (an ad service, not served here).
package com.facebook.ads;

public interface d {
    void onError(a ad, c error);

    void onAdLoaded(a ad);

    void onAdClicked(a ad);

    void onLoggingImpression(a ad);
}
