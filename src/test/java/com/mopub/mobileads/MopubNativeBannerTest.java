/*
 * Tests MopubNativeBanner by calling loadBanner directly and then feeding it a MoPub NativeAd
 * through onNativeLoad, because the ad request itself fails under Robolectric. ServedAd plays the
 * ad the server would send. nativeAd wraps it with a static renderer bound to the banner layout's
 * ids and is reused by BannerExample. The assertions cover the rendered texts, size, privacy icon
 * placement, cover size callback, registry entry, click and impression events, and teardown.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.BannerTestSupport.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdType;
import unnamed.AdTypeRegistry;

@RunWith(RobolectricTestRunner.class)
public class MopubNativeBannerTest {

    /** What MoPub's ad server would deliver: a static native ad that reports clicks and impressions. */
    static class ServedAd extends StaticNativeAd {
        /**
         * Title, text and call to action are set directly, so the rendered view shows them with no
         * network.
         */
        ServedAd(String title) {
            setTitle(title);
            setText("Text of " + title);
            setCallToAction("Get it");
        }

        @Override
        public void prepare(View view) {
            // Clicking the bound view notifies through the base class, which reaches the banner
            // listener as clicked.
            view.setOnClickListener(v -> notifyAdClicked());
        }

        void impress() {
            // Fires the protected impression notice whenever the test asks.
            notifyAdImpressed();
        }
    }

    static NativeAd nativeAd(Activity activity, StaticNativeAd served) {
        // Each asset is bound to a view id in native_admob_banner, the same ids the AdMob and
        // Facebook tests read.
        ViewBinder binder = new ViewBinder.Builder(R.layout.native_admob_banner)
                .titleId(R.id.admob_native_title)
                .textId(R.id.admob_native_desc)
                .mainImageId(R.id.admob_native_cover)
                .callToActionId(R.id.admob_native_btn)
                .iconImageId(R.id.admob_native_icon)
                .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                .build();
        return new NativeAd(activity, new ArrayList<>(), null, "mopub-unit", served,
                new MoPubStaticNativeAdRenderer(binder));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showsTheNativeAdThatLoadsAndReportsItsClickAndImpression() throws Exception {
        Activity activity = BannerTestSupport.activity();
        List<String> sized = new ArrayList<>();
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adLoadCover", true);
        localExtras.put("adChoicePosition", 2);
        localExtras.put("adMopubId", "mopub-slot");
        localExtras.put("coverSizeListener", BannerTestSupport.coverSizes(sized));
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("adUnitID", "mopub-unit");
        BannerTestSupport.Recorder listener = new BannerTestSupport.Recorder();

        MopubNativeBanner banner = (MopubNativeBanner) create(MopubNativeBanner.class);
        banner.loadBanner(activity, listener, localExtras, serverExtras);
        // The request fails with UNSPECIFIED before loadBanner returns, and the banner still
        // accepts a native ad afterwards.
        assertEquals(List.of("failed UNSPECIFIED"), listener.events);

        ServedAd served = new ServedAd("MoPub ad");
        NativeAd nativeAd = nativeAd(activity, served);
        banner.onNativeLoad(nativeAd);

        View view = listener.view;
        assertEquals("MoPub ad", ((TextView) view.findViewById(R.id.admob_native_title)).getText().toString());
        assertEquals("Text of MoPub ad", ((TextView) view.findViewById(R.id.admob_native_desc)).getText().toString());
        assertEquals("Get it", ((TextView) view.findViewById(R.id.admob_native_btn)).getText().toString());
        assertEquals(100, ((FrameLayout) view).getChildAt(0).getLayoutParams().height);
        View privacyIcon = view.findViewById(R.id.admob_native_mopub_privacy_icon);
        // adChoicePosition 2 puts the privacy icon at RIGHT|BOTTOM.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) privacyIcon.getLayoutParams()).gravity);
        assertEquals(List.of(R.id.admob_native_cover + " -1x-1"), sized);
        assertEquals(AdType.MOPUB_NATIVE, AdTypeRegistry.getInstance().getAdType("mopub-slot"));

        new FrameLayout(activity).addView(view);
        ((FrameLayout) view).getChildAt(0).performClick();
        served.impress();
        // The impression is reported as expanded, after the click.
        assertEquals(List.of("failed UNSPECIFIED", "loaded", "clicked", "expanded"), listener.events);

        banner.onInvalidate();
        assertNull(view.getParent());
        // Teardown detaches the view and destroys the NativeAd.
        assertTrue(nativeAd.isDestroyed());
    }

    @Test
    public void refusesAFilledIdAndAMissingAdUnit() throws Exception {
        Activity activity = BannerTestSupport.activity();
        AdTypeRegistry.getInstance().setAdType("mopub-filled", AdType.MOPUB_NATIVE);
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adMopubId", "mopub-filled");
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("adUnitID", "mopub-unit");
        BannerTestSupport.Recorder listener = new BannerTestSupport.Recorder();

        create(MopubNativeBanner.class).loadBanner(activity, listener, localExtras, serverExtras);
        // Empty extras carry no adUnitID, which is a configuration error; both refusals happen
        // within loadBanner, so no waiting is needed.
        create(MopubNativeBanner.class).loadBanner(activity, listener, new HashMap<>(), new HashMap<>());
        assertEquals(List.of("failed NETWORK_NO_FILL", "failed ADAPTER_CONFIGURATION_ERROR"), listener.events);
    }
}
