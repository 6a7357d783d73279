// Stand-in for Google Mobile Ads' content ad view (an ad service, not served here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the real view registers the logo as an ad asset.
     */
    public void setLogoView(View view) {
    }
}
