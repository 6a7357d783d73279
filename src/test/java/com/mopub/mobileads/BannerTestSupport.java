/*
 * Shared fixture for the banner tests. It builds a Robolectric activity, creates banners by class
 * name through CustomEventBannerFactory, and waits until a banner reports to a Recorder. Recorder
 * keeps every MoPub listener callback as a string in order and can print them as well.
 * MetadataRecorder and coverSizes do the same for the app-side listeners passed in localExtras.
 * png writes solid-colour images with java.awt, so banners have real files to decode.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import unnamed.CoverSizeListener;
import unnamed.MetadataLoadListener;

/**
 * What the banner tests share: the MoPub SDK's side of a banner (its listener and main looper)
 * and small image files.
 */
class BannerTestSupport {

    static Activity activity() {
        // setup takes the activity through create, start and resume, so views built from it behave
        // as in a running app.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Creates the banner from its class name, as the MoPub SDK does. */
    static CustomEventBanner create(Class<? extends CustomEventBanner> bannerClass) throws Exception {
        return com.mopub.mobileads.factories.CustomEventBannerFactory.create(bannerClass.getName());
    }

    /** Creates and loads the banner as the SDK does, then runs the main looper until it answers. */
    static CustomEventBanner load(Class<? extends CustomEventBanner> bannerClass, Activity activity, Recorder listener,
                                  Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        // Counting the events already recorded lets one Recorder serve several loads; the wait
        // ends on the first new event, success or failure.
        int reported = listener.events.size();
        CustomEventBanner banner = create(bannerClass);
        banner.loadBanner(activity, listener, localExtras, serverExtras);
        // A banner may answer later, after background work posts back to the main looper, so the
        // looper must be run here.
        waitFor(() -> listener.events.size() > reported);
        return banner;
    }

    /** Writes a PNG of one colour and answers its path. */
    static File png(Activity activity, String name, int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        File file = new File(activity.getFilesDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all; the sleep gives background threads time to finish.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so success on the last round isn't
        // reported as a timeout.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Records the sizes a banner asks of the cover view, as "id widthxheight". */
    static CoverSizeListener coverSizes(List<String> sized) {
        // The view id shows which view was sized, and -1 appears for MATCH_PARENT.
        return (cover, width, height) -> sized.add(cover.getId() + " " + width + "x" + height);
    }

    /** Records the icons a banner hands to its metadata listener; null stands for a failure. */
    static class MetadataRecorder implements MetadataLoadListener {
        final List<Bitmap> icons = new ArrayList<>();

        @Override
        public void onMetadataLoaded(Bitmap icon) {
            icons.add(icon);
        }

        @Override
        public void onMetadataLoadFailed() {
            icons.add(null);
        }
    }

    /** Records what a banner reports to the MoPub SDK. */
    static class Recorder implements CustomEventBanner.CustomEventBannerListener {
        final List<String> events = new ArrayList<>();
        /**
         * The last view passed to onBannerLoaded; it stays null while every load fails.
         */
        View view;
        /** When set, each callback is printed too, behind this prefix. */
        String echo;

        private void record(String event, String detail) {
            // Only the event name is kept for assertions; the detail is printed and never stored.
            events.add(event);
            if (echo != null) {
                System.out.println(echo + event + detail);
            }
        }

        @Override
        public void onBannerLoaded(View view) {
            this.view = view;
            // The visible texts are gathered only when printing.
            record("loaded", echo == null ? "" : ", showing " + texts(view, new ArrayList<>()));
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            record("failed " + errorCode.name(), "");
        }

        @Override
        public void onBannerExpanded() {
            record("expanded", "");
        }

        @Override
        public void onBannerCollapsed() {
            record("collapsed", "");
        }

        @Override
        public void onBannerClicked() {
            record("clicked", "");
        }

        @Override
        public void onBannerImpression() {
            record("impression", "");
        }

        @Override
        public void onLeaveApplication() {
            record("left application", "");
        }
    }

    /**
     * Collects TextView texts depth-first in child order into the given list and returns it; a
     * Button is a TextView, so button labels appear too.
     */
    static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
