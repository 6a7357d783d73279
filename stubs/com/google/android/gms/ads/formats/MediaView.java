// Stand-in for Google Mobile Ads' MediaView (an ad service, not served here): shows the ad's image.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    void show(NativeAd.Image image) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(image.getDrawable());
        addView(imageView);
    }
}
