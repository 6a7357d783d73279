// Stand-in for Google Mobile Ads' app-install ad view (an ad service, not served here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the real view registers the icon as an ad asset.
     */
    public void setIconView(View view) {
    }
}
