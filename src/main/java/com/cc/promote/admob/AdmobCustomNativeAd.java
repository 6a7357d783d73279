/*
 * Holds exactly one AdMob native ad, either app-install or content, and exposes its headline, body
 * and call to action. It also keeps an icon bitmap, taken from the install ad's icon or the
 * content ad's logo. Callers use one of the two loadAssets forms: one downloads the image URI on a
 * new thread, the other reuses a drawable already attached to the image. Both fill the icon field
 * read by getIcon and then notify the listener. release destroys the wrapped ad and drops the
 * bitmap.
 */
package com.cc.promote.admob;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import unnamed.BitmapUtils;

/**
 * Wraps an AdMob app-install or content ad and loads its icon (the content ad's logo) as a
 * Bitmap.
 */
public class AdmobCustomNativeAd {

    public interface NativeAdLoadListener {
        void loadSuccess(AdmobCustomNativeAd data);

        void loadFailed(AdmobCustomNativeAd data);
    }

    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    private Bitmap icon;

    public AdmobCustomNativeAd(Context context, NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    public AdmobCustomNativeAd(Context context, NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public NativeAppInstallAd getAppInstallAd() {
        return appInstallAd;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    /**
     * The install ad wins whenever it is set, so the text getters and release work with whichever
     * constructor was used.
     */
    private NativeAd getAd() {
        return appInstallAd != null ? appInstallAd : contentAd;
    }

    private NativeAd.Image getIconImage() {
        return appInstallAd != null ? appInstallAd.getIcon() : contentAd.getLogo();
    }

    public CharSequence getTitle() {
        return getAd().getHeadline();
    }

    public CharSequence getDescription() {
        return getAd().getBody();
    }

    public CharSequence getCallToAction() {
        return getAd().getCallToAction();
    }

    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Downloads the icon from its address off the main thread, then reports success, or failure
     * when it can't be had.
     */
    public void loadAssets(final NativeAdLoadListener listener) {
        // The listener is called on this new thread, not the main thread, for both success and
        // failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeAd.Image image = getIconImage();
                // A missing image or URI leaves icon as it was, so a bitmap from an earlier load
                // still counts as success.
                if (image != null && image.getUri() != null) {
                    icon = BitmapUtils.decodeUrl(image.getUri().toString());
                }
                if (icon != null) {
                    listener.loadSuccess(AdmobCustomNativeAd.this);
                } else {
                    listener.loadFailed(AdmobCustomNativeAd.this);
                }
            }
        }).start();
    }

    /**
     * Takes the icon from the drawable the SDK supplied when images were requested as drawables.
     */
    public void loadAssets(boolean loadCover, NativeAdLoadListener listener) {
        NativeAd.Image image = getIconImage();
        Drawable drawable = image == null ? null : image.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            icon = ((BitmapDrawable) drawable).getBitmap();
        }
        // Success is reported even when no BitmapDrawable was found, so getIcon may still return
        // null here.
        listener.loadSuccess(this);
    }

    public void release() {
        // The bitmap is only dereferenced, not recycled.
        getAd().destroy();
        icon = null;
    }
}
