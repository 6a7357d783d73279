// Stand-in for Facebook Audience Network's native ad (an ad service; no version served here has
// all the calls the banner makes). It serves only the ad that its caller put up beforehand for a
// placement id with serve(), as the network's server would, and answers onError when nothing was
// put up.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd implements Ad {
    private static final Map<String, String[]> SERVED = new HashMap<>();

    private final String placementId;
    private AdListener listener;
    private String[] ad;

    /** Puts up the ad the network serves for the placement: its texts and image addresses. */
    public static void serve(String placementId, String title, String body, String callToAction,
                             String iconUrl, String coverUrl) {
        SERVED.put(placementId, new String[]{title, body, callToAction, iconUrl, coverUrl});
    }

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ad = SERVED.get(placementId);
        if (ad == null) {
            // Answers synchronously inside loadAd, unlike the real ad, which calls back after a
            // network request.
            listener.onError(this, new AdError(1001, "No fill"));
        } else {
            listener.onAdLoaded(this);
        }
    }

    public String getAdTitle() {
        return ad[0];
    }

    public String getAdBody() {
        return ad[1];
    }

    public String getAdCallToAction() {
        return ad[2];
    }

    public String getIconUrl() {
        return ad[3];
    }

    public String getCoverUrl() {
        return ad[4];
    }

    /** Registers the views whose clicks are reported to the listener as onAdClicked. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // Only click listeners are set; onLoggingImpression is never called, while the real ad
        // reports impressions for the registered view.
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }

    public void destroy() {
        // The stand-in holds nothing that needs freeing.
    }
}
