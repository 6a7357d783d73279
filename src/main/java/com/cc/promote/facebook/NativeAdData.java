/*
 * Holder filled by FacebookNativeLoader with the loaded ad and its downloaded icon, which may be
 * null.
 */
package com.cc.promote.facebook;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

/**
 * A loaded Facebook native ad with its icon.
 */
public class NativeAdData {
    public NativeAd nativeAd;
    public Bitmap icon;
}
