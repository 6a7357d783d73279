/*
 * Runs the four banners in turn inside one Robolectric activity as a printed walkthrough, with no
 * assertions. Each banner's input is put in place first: the promotion list in SharedPreferences,
 * then a Facebook placement and an AdMob unit registered through serve. show creates and loads
 * each banner and, when a view came back, passes it to finish. The MoPub request fails, so that
 * banner is handed a native ad afterwards and finished by hand. localExtras are always empty.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.BannerTestSupport.png;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;

/**
 * Plays the MoPub SDK's part for each of the four banners: creates it by class name, loads it,
 * shows its view in an Activity, clicks it once and invalidates it, printing every callback.
 * Run with: mvn -q test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    @Test
    public void run() throws Exception {
        Activity activity = BannerTestSupport.activity();
        // Plain file paths go into the promotion list, and file: URLs built from them go to the
        // served ads.
        String icon = png(activity, "example-icon.png", 16, 16, 0x3366CC).getPath();
        String cover = png(activity, "example-cover.png", 64, 32, 0xCC3333).getPath();
        Map<String, String> serverExtras = new HashMap<>();

        // The app's own promotion list, as the app stores it.
        JSONArray apps = new JSONArray();
        for (String name : new String[]{"Puzzle", "Runner"}) {
            // Package names and market URLs come from the lower-cased app name, so "Runner"
            // becomes com.example.runner.
            apps.put(new JSONObject().put("package", "com.example." + name.toLowerCase())
                    .put("market_url", "market://details?id=com.example." + name.toLowerCase())
                    .put("app_name", name).put("app_des", "Play " + name).put("action", "Install")
                    .put("app_icon", icon).put("app_cover", cover));
        }
        // commit writes synchronously, so the list is stored where AppUtils.getRecommendJson reads
        // it before the first banner loads.
        activity.getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppUtils.RECOMMEND_JSON_KEY, apps.toString()).commit();
        show(activity, RecommendNativeBanner.class, serverExtras);

        // What Facebook's server would serve for the placement.
        NativeAd.serve("example-placement", "Facebook ad", "Served for the placement", "Learn more",
                "file:" + icon, "file:" + cover);
        // serverExtras is shared and only grows, so later banners see the earlier keys too;
        // MopubNativeBanner thus gets adUnitID example-unit.
        serverExtras.put("placement_id", "example-placement");
        show(activity, FacebookNativeBanner.class, serverExtras);

        // What AdMob's server would serve for the ad unit.
        AdLoader.serve("example-unit", new NativeAppInstallAd("AdMob ad", "Served for the unit", "Install",
                "file:" + icon, "file:" + cover));
        serverExtras.put("adUnitID", "example-unit");
        show(activity, AdmobNativeBanner.class, serverExtras);

        // MoPub's ad server can't be reached here: the request fails, then the banner gets the ad
        // that the server would deliver.
        MopubNativeBanner mopub = (MopubNativeBanner) show(activity, MopubNativeBanner.class, serverExtras);
        // The ad is built as in MopubNativeBannerTest, and finish then uses the listener that show
        // set up for this banner.
        mopub.onNativeLoad(MopubNativeBannerTest.nativeAd(activity, new MopubNativeBannerTest.ServedAd("MoPub ad")));
        finish(activity, mopub);
    }

    /**
     * Replaced by every show call and read by finish, so a banner must be finished before the next
     * show.
     */
    private BannerTestSupport.Recorder listener;

    private CustomEventBanner show(Activity activity, Class<? extends CustomEventBanner> bannerClass,
                                   Map<String, String> serverExtras) throws Exception {
        listener = new BannerTestSupport.Recorder();
        listener.echo = bannerClass.getSimpleName() + ": ";
        CustomEventBanner banner = BannerTestSupport.load(bannerClass, activity, listener, new HashMap<>(), serverExtras);
        // A banner that failed has no view and is not finished.
        if (listener.view != null) {
            finish(activity, banner);
        }
        return banner;
    }

    /** Shows the loaded view in the Activity, clicks it once and invalidates the banner. */
    private void finish(Activity activity, CustomEventBanner banner) {
        FrameLayout frame = new FrameLayout(activity);
        // Attaching the view to the activity's content before clicking gives it a window, as on
        // screen.
        activity.setContentView(frame);
        frame.addView(listener.view);
        clickable(listener.view).performClick();
        // Invalidating comes last, so any callbacks during teardown print after the click.
        banner.onInvalidate();
    }

    /** The first view in the banner that takes clicks. */
    private static View clickable(View view) {
        // Searches depth-first, the view itself and then its children in order, and returns null
        // when nothing in the tree has a click listener.
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
