/*
 * Requests a Facebook native ad for a placement. Once the ad loads, it downloads the icon on a new
 * thread and hands ad and icon to the listener as one NativeAdData. release later destroys the ad
 * and recycles the icon.
 */
package com.cc.promote.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import unnamed.BitmapUtils;

/**
 * Loads a Facebook native ad for a placement and fetches its icon off the main thread.
 */
public class FacebookNativeLoader {

    public interface LoadListener {
        void update(NativeAdData data);

        void loadFailed();
    }

    /**
     * The cover is shown by the MediaView from the ad itself, so loadCover needs nothing here;
     * the last argument has no use yet.
     */
    public void load(Context context, String placementId, final LoadListener listener,
                     boolean loadCover, boolean flag) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.loadFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The icon download runs on its own thread, and update is called from that thread
                // with icon null if decoding failed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NativeAdData data = new NativeAdData();
                        data.nativeAd = nativeAd;
                        data.icon = BitmapUtils.decodeUrl(nativeAd.getIconUrl());
                        listener.update(data);
                    }
                }).start();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading starts only after the listener is attached, and only onError and onAdLoaded are
        // acted on.
        nativeAd.loadAd();
    }

    public void release(NativeAdData data) {
        // Each field is checked on its own, so a NativeAdData with either one null can be
        // released; after this the icon bitmap can no longer be drawn.
        if (data.nativeAd != null) {
            data.nativeAd.destroy();
        }
        if (data.icon != null) {
            data.icon.recycle();
        }
    }
}
