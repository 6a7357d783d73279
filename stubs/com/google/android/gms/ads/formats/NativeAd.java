// Stand-in for Google Mobile Ads' native ad (an ad service, not served here): the texts and image
// addresses its caller put up; at load its images get a drawable too unless the request asked for
// addresses only.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.io.InputStream;
import java.net.URL;

public abstract class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String smallImageUrl;
    private final String imageUrl;
    AdListener adListener;
    Image smallImage;
    Image image;

    NativeAd(String headline, String body, String callToAction, String smallImageUrl, String imageUrl) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.smallImageUrl = smallImageUrl;
        this.imageUrl = imageUrl;
    }

    /**
     * Not part of the real ad; AdLoader calls it to attach the listener and build both images
     * before handing the ad over.
     */
    public void load(Context context, AdListener adListener, boolean urlsOnly) {
        this.adListener = adListener;
        smallImage = new Image(context, smallImageUrl, urlsOnly);
        image = new Image(context, imageUrl, urlsOnly);
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public void destroy() {
        adListener = null;
    }

    public static class Image {
        private final Uri uri;
        private Drawable drawable;

        Image(Context context, String url, boolean urlOnly) {
            uri = Uri.parse(url);
            if (!urlOnly) {
                // Reads the image on the calling thread, and a failure leaves getDrawable null;
                // the real SDK hands over images already loaded.
                try (InputStream in = new URL(url).openStream()) {
                    drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
