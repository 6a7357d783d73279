/*
 * Checks FacebookNativeBanner against ads registered through NativeAd.serve. One test covers a
 * full showing with cover, AdChoices, clicks and teardown; the other covers the ways a load fails.
 * setUp serves fb-placement with an 8x8 icon and a 64x32 cover written as PNGs. load always asks
 * for the cover and AdChoices position 3, and adds placement_id and facebookLayoutId only when
 * given.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.BannerTestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdType;
import unnamed.AdTypeRegistry;

@RunWith(RobolectricTestRunner.class)
public class FacebookNativeBannerTest {
    private Activity activity;
    private final BannerTestSupport.MetadataRecorder metadata = new BannerTestSupport.MetadataRecorder();
    private final BannerTestSupport.Recorder listener = new BannerTestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        activity = BannerTestSupport.activity();
        NativeAd.serve("fb-placement", "FB title", "FB body", "Install now",
                png(activity, "fb-icon.png", 8, 8, 0x3366CC).toURI().toString(),
                png(activity, "fb-cover.png", 64, 32, 0xCC3333).toURI().toString());
    }

    private CustomEventBanner load(String mopubAdId, String placementId, Object layoutId) throws Exception {
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adLoadCover", true);
        // Position 3 shows up below as LEFT|BOTTOM gravity on the AdChoices view.
        localExtras.put("adChoicePosition", 3);
        localExtras.put("adMopubId", mopubAdId);
        // Without facebookLayoutId the banner uses its own layout; the failing test passes one
        // that lacks the needed views.
        if (layoutId != null) {
            localExtras.put("facebookLayoutId", layoutId);
        }
        localExtras.put("metadataLoadListener", metadata);
        Map<String, String> serverExtras = new HashMap<>();
        if (placementId != null) {
            serverExtras.put("placement_id", placementId);
        }
        return BannerTestSupport.load(FacebookNativeBanner.class, activity, listener, localExtras, serverExtras);
    }

    @Test
    public void showsTheServedAdWithItsCoverAndReportsClicks() throws Exception {
        CustomEventBanner banner = load("fb-slot", "fb-placement", null);

        ViewGroup view = (ViewGroup) listener.view;
        assertEquals("FB title", ((TextView) view.findViewById(R.id.admob_native_title)).getText().toString());
        assertEquals("FB body", ((TextView) view.findViewById(R.id.admob_native_desc)).getText().toString());
        assertEquals("Install now", ((TextView) view.findViewById(R.id.admob_native_btn)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.admob_native_icon)).getDrawable());
        // The AdChoices view is the second child of the returned view.
        View adChoices = view.getChildAt(1);
        assertTrue(adChoices instanceof AdChoicesView);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) adChoices.getLayoutParams()).gravity);
        MediaView cover = (MediaView) ((ViewGroup) view.findViewById(R.id.media_view_container)).getChildAt(0);
        // The MediaView shows the 64-pixel-wide cover, not the icon.
        assertEquals(64, cover.getDrawable().getIntrinsicWidth());
        assertEquals(8, metadata.icons.get(0).getWidth());
        assertEquals(AdType.FAN_NATIVE, AdTypeRegistry.getInstance().getAdType("fb-slot"));

        new FrameLayout(activity).addView(view);
        // Title and button each give one clicked event, and unlike AdMob no left-application event
        // is reported.
        view.findViewById(R.id.admob_native_title).performClick();
        view.findViewById(R.id.admob_native_btn).performClick();
        assertEquals(List.of("loaded", "clicked", "clicked"), listener.events);

        banner.onInvalidate();
        assertNull(view.getParent());
        // Teardown detaches the view and recycles the very bitmap the metadata listener got, so
        // that bitmap must not be used afterwards.
        assertTrue(metadata.icons.get(0).isRecycled());
    }

    @Test
    public void failsForAFilledIdAMissingPlacementNothingServedAndNoMediaContainer() throws Exception {
        AdTypeRegistry.getInstance().setAdType("fb-filled", AdType.FAN_NATIVE);
        load("fb-filled", "fb-placement", null);
        load("fb-a", null, null);
        // An unserved placement fails with INTERNAL_ERROR here, not with NETWORK_NO_FILL as in the
        // AdMob banner.
        load("fb-b", "fb-nothing", null);
        // simple_list_item_1 has no media_view_container, so the banner can't place the cover and
        // fails.
        load("fb-c", "fb-placement", android.R.layout.simple_list_item_1);
        assertEquals(List.of("failed NETWORK_NO_FILL", "failed ADAPTER_CONFIGURATION_ERROR",
                "failed INTERNAL_ERROR", "failed INTERNAL_ERROR"), listener.events);
        // Each failure also reaches the metadata listener, recorded as null.
        assertEquals(4, metadata.icons.stream().filter(icon -> icon == null).count());
    }
}
