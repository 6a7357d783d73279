// Stand-in for Facebook Audience Network's native ad (an ad service, not served here). It serves
// only the ad that its caller put up beforehand for a placement id with serve(), as the
// network's server would, and answers onError when nothing was put up.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class l implements a {
    private static final Map<String, String[]> SERVED = new HashMap<>();

    private final String placementId;
    private d listener;
    private String[] ad;

    /** Puts up the ad the network serves for the placement: its texts and image addresses. */
    public static void serve(String placementId, String title, String body, String callToAction,
                             String iconUrl, String coverUrl) {
        SERVED.put(placementId, new String[]{title, body, callToAction, iconUrl, coverUrl});
    }

    public l(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ad = SERVED.get(placementId);
        if (ad == null) {
            listener.onError(this, new c(1001, "No fill"));
        } else {
            listener.onAdLoaded(this);
        }
    }

    public String i() {
        return ad[0];
    }

    public String j() {
        return ad[1];
    }

    public String k() {
        return ad[2];
    }

    public String getIconUrl() {
        return ad[3];
    }

    public String getCoverUrl() {
        return ad[4];
    }

    /** Registers the views whose clicks are reported to the listener as onAdClicked. */
    public void a(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(l.this);
                }
            });
        }
    }

    public void destroy() {
        // The stand-in holds nothing that needs freeing.
    }
}
