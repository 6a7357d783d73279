package com.cc.promote.facebook;

import android.content.Context;

import com.facebook.ads.a;
import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.l;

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
        final l nativeAd = new l(context, placementId);
        nativeAd.a(new d() {
            @Override
            public void onError(a ad, c error) {
                listener.loadFailed();
            }

            @Override
            public void onAdLoaded(a ad) {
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
            public void onAdClicked(a ad) {
            }

            @Override
            public void onLoggingImpression(a ad) {
            }
        });
        nativeAd.loadAd();
    }

    public void release(NativeAdData data) {
        if (data.nativeAd != null) {
            data.nativeAd.destroy();
        }
        if (data.icon != null) {
            data.icon.recycle();
        }
    }
}
