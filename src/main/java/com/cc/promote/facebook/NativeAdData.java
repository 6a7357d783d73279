package com.cc.promote.facebook;

import android.graphics.Bitmap;

import com.facebook.ads.l;

/**
 * A loaded Facebook native ad with its icon.
 */
public class NativeAdData {
    public l nativeAd;
    public Bitmap icon;
}
