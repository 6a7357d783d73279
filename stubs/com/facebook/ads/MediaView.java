// Stand-in for Facebook Audience Network's MediaView (an ad service; no version served here has
// all the calls the banner makes): shows the ad's cover image, read from its address.
package com.facebook.ads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class MediaView extends ImageView {
    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Reads the cover on the calling thread and only logs failures, unlike the real view,
        // which loads media in the background.
        try (InputStream in = new URL(nativeAd.getCoverUrl()).openStream()) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
