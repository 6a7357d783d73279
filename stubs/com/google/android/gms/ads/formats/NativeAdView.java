// Stand-in for Google Mobile Ads' NativeAdView (an ad service, not served here): a click on the
// call-to-action view reports onAdOpened and onAdLeftApplication to the loader's AdListener.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View callToActionView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    /** The stand-in tracks clicks on the call-to-action view only. */
    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(final NativeAd ad) {
        if (mediaView != null) {
            // Only the ad's main image is shown, never video as in the real view.
            mediaView.show(ad.image);
        }
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.adListener.onAdOpened();
                    ad.adListener.onAdLeftApplication();
                }
            });
        }
    }
}
