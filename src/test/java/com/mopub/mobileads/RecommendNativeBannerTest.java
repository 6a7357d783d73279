/*
 * Drives RecommendNativeBanner under Robolectric with no network. Each test writes a JSON list of
 * recommended apps into the shared preferences under AppUtils' keys, and marks some packages as
 * installed through the shadow package manager. It then calls loadBanner and reads the outcome
 * from a BannerTestSupport.Recorder listener. The first test expects the banner to pass over an
 * installed app and one without a cover, and fill its layout from the third entry. It also expects
 * the banner to report the decoded cover size, register the slot's ad type, open the store page on
 * a click and detach its view on onInvalidate. The second test expects a configuration error when
 * no list is stored, then no fill when no entry qualifies.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.BannerTestSupport.create;
import static com.mopub.mobileads.BannerTestSupport.png;
import static com.mopub.mobileads.BannerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdType;
import unnamed.AdTypeRegistry;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RecommendNativeBannerTest {
    private Activity activity;
    /**
     * Written by png() in setUp; app() points every entry's icon at this file, and each test picks
     * the cover per entry.
     */
    private File icon;
    private File cover;

    @Before
    public void setUp() throws Exception {
        activity = BannerTestSupport.activity();
        icon = png(activity, "icon.png", 8, 8, 0x3366CC);
        // Larger than the screen, so the banner decodes it scaled down by two.
        cover = png(activity, "cover.png", 1280, 640, 0xCC3333);
    }

    /**
     * Builds one list entry with the keys the banner reads; an empty coverPath gives an app with
     * no cover, which the first test expects to be skipped.
     */
    private JSONObject app(String pkg, String coverPath) throws Exception {
        return new JSONObject().put("package", pkg).put("market_url", "market://details?id=" + pkg)
                .put("app_name", "Name of " + pkg).put("app_des", "About " + pkg)
                .put("app_icon", icon.getPath()).put("app_cover", coverPath).put("action", "Install");
    }

    /**
     * commit() writes synchronously, unlike apply(), so the list is already stored when loadBanner
     * reads it.
     */
    private void store(JSONObject... apps) {
        activity.getSharedPreferences(AppUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppUtils.RECOMMEND_JSON_KEY, new JSONArray(List.of(apps)).toString()).commit();
    }

    /**
     * Registers the package with Robolectric's shadow package manager, so the device appears to
     * have that app installed.
     */
    private void install(String pkg) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(installed);
    }

    @Test
    public void showsAnUninstalledAppWithCoverAndOpensItsStorePage() throws Exception {
        install("com.example.installed");
        // The entries, in order, are installed, coverless and eligible; only the third may be
        // shown, so a wrong filter puts another app's name into the title check.
        store(app("com.example.installed", cover.getPath()), app("com.example.nocover", ""),
                app("com.example.shown", cover.getPath()));
        List<String> sized = new ArrayList<>();
        Map<String, Object> localExtras = new HashMap<>();
        // adLoadCover asks for the cover image; coverSizeListener appends each reported size to
        // sized as the view id followed by the width and height.
        localExtras.put("adLoadCover", true);
        localExtras.put("adMopubId", "recommend-slot");
        localExtras.put("coverSizeListener", BannerTestSupport.coverSizes(sized));
        BannerTestSupport.Recorder listener = new BannerTestSupport.Recorder();

        CustomEventBanner banner = create(RecommendNativeBanner.class);
        banner.loadBanner(activity, listener, localExtras, new HashMap<>());

        View view = listener.view;
        ImageView iconView = view.findViewById(R.id.admob_native_icon);
        // The icon and the cover size arrive asynchronously, so the checks below wait until both
        // are in.
        waitFor(() -> iconView.getDrawable() != null && !sized.isEmpty());
        assertEquals("Name of com.example.shown", ((TextView) view.findViewById(R.id.admob_native_title)).getText().toString());
        assertEquals("About com.example.shown", ((TextView) view.findViewById(R.id.admob_native_desc)).getText().toString());
        assertEquals("Install", ((TextView) view.findViewById(R.id.admob_native_btn)).getText().toString());
        // 1280 by 640 halved gives 640 by 320, the scaled-down size expected from setUp's cover.
        assertEquals(List.of(R.id.admob_native_cover + " 640x320"), sized);
        // The slot id passed as adMopubId must end up registered under AdType.MOBVISTA_NATIVE.
        assertEquals(AdType.MOBVISTA_NATIVE, AdTypeRegistry.getInstance().getAdType("recommend-slot"));

        // Giving the view a parent lets the last check prove that onInvalidate removes it again.
        new FrameLayout(activity).addView(view);
        ((ViewGroup) view).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.shown", intent.getDataString());
        // The intent names the Play Store package, so the market link opens in that app.
        assertEquals("com.android.vending", intent.getPackage());
        // Exactly one loaded and one clicked event are expected; a repeated load callback or a
        // lost click fails here.
        assertEquals(List.of("loaded", "clicked"), listener.events);

        banner.onInvalidate();
        assertNull(view.getParent());
    }

    @Test
    public void failsWithoutAListAndWithNothingLeftToShow() throws Exception {
        BannerTestSupport.Recorder listener = new BannerTestSupport.Recorder();
        // Null extras with no list stored yet must fail with ADAPTER_CONFIGURATION_ERROR.
        create(RecommendNativeBanner.class).loadBanner(activity, listener, null, null);
        install("com.example.installed");
        // Only the two entries the first test shows being passed over, so this load must report
        // NETWORK_NO_FILL.
        store(app("com.example.installed", cover.getPath()), app("com.example.nocover", ""));
        create(RecommendNativeBanner.class).loadBanner(activity, listener, null, null);
        // One listener records both loads, in call order.
        assertEquals(List.of("failed ADAPTER_CONFIGURATION_ERROR", "failed NETWORK_NO_FILL"), listener.events);
    }
}
