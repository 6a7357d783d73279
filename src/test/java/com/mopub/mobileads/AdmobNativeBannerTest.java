/*
 * Drives AdmobNativeBanner under Robolectric, with ads registered per ad unit through
 * AdLoader.serve. Each test builds its extras through load, which waits in BannerTestSupport.load
 * until the banner reports. It then checks the inflated view, the icons sent to the
 * MetadataRecorder, the cover sizes asked for and the AdTypeRegistry entry. The registry is a
 * process-wide singleton, so each test uses its own MoPub ad ids to keep earlier fills from
 * turning later loads into no-fill.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.BannerTestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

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
public class AdmobNativeBannerTest {
    private Activity activity;
    private String iconUrl;
    private String imageUrl;
    private final BannerTestSupport.MetadataRecorder metadata = new BannerTestSupport.MetadataRecorder();
    private final List<String> sized = new ArrayList<>();
    private final BannerTestSupport.Recorder listener = new BannerTestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        activity = BannerTestSupport.activity();
        // The PNGs are written to the activity's files directory and passed as file: URIs, so the
        // banner's download reads them locally. Their sizes, 8x8 and 64x32, show which image ended
        // up where.
        iconUrl = png(activity, "admob-icon.png", 8, 8, 0x3366CC).toURI().toString();
        imageUrl = png(activity, "admob-image.png", 64, 32, 0xCC3333).toURI().toString();
    }

    private CustomEventBanner load(String mopubAdId, String adUnitId, boolean loadCover) throws Exception {
        Map<String, Object> localExtras = new HashMap<>();
        // The recorders collect across every load in a test, so assertions index or filter them.
        localExtras.put("adLoadCover", loadCover);
        localExtras.put("adMopubId", mopubAdId);
        localExtras.put("coverSizeListener", BannerTestSupport.coverSizes(sized));
        localExtras.put("metadataLoadListener", metadata);
        Map<String, String> serverExtras = new HashMap<>();
        // The key is left out entirely, not mapped to null, to produce the missing-unit case.
        if (adUnitId != null) {
            serverExtras.put("adUnitID", adUnitId);
        }
        return BannerTestSupport.load(AdmobNativeBanner.class, activity, listener, localExtras, serverExtras);
    }

    private String text(int id) {
        return ((TextView) listener.view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAnAppInstallAdWithItsDownloadedIconAndReportsTheClick() throws Exception {
        AdLoader.serve("admob-unit", new NativeAppInstallAd("Headline", "Body", "Install", iconUrl, imageUrl));
        CustomEventBanner banner = load("admob-slot", "admob-unit", false);

        assertEquals("Headline", text(R.id.admob_native_title));
        assertEquals("Body", text(R.id.admob_native_desc));
        assertEquals("Install", text(R.id.admob_native_btn));
        ImageView icon = listener.view.findViewById(R.id.admob_native_icon);
        // The bitmap shown is the same object the metadata listener got, and its width of 8 shows
        // it came from the downloaded icon file.
        assertSame(metadata.icons.get(0), ((BitmapDrawable) icon.getDrawable()).getBitmap());
        assertEquals(8, metadata.icons.get(0).getWidth());
        assertEquals(AdType.ADMOB_NATIVE, AdTypeRegistry.getInstance().getAdType("admob-slot"));

        ViewGroup container = (ViewGroup) listener.view;
        // The view needs a parent before the click, which goes to the first child of the first
        // child and is reported as leaving the application, not as a click.
        new FrameLayout(activity).addView(container);
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(List.of("loaded", "left application"), listener.events);

        banner.onInvalidate();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void showsAContentAdWithItsMediaViewAndTheSuppliedLogo() throws Exception {
        NativeContentAd ad = new NativeContentAd("Content", "Body", "Open", iconUrl, imageUrl);
        AdLoader.serve("admob-content-unit", ad);
        load("admob-content-slot", "admob-content-unit", true);

        assertEquals("Content", text(R.id.admob_native_title));
        ImageView logo = listener.view.findViewById(R.id.admob_native_icon);
        // The content ad's logo drawable is used as supplied, and its bitmap is what the metadata
        // listener receives.
        assertSame(ad.getLogo().getDrawable(), logo.getDrawable());
        assertSame(((BitmapDrawable) ad.getLogo().getDrawable()).getBitmap(), metadata.icons.get(0));
        MediaView mediaView = (MediaView) ((ViewGroup) listener.view.findViewById(R.id.media_view_container)).getChildAt(0);
        ImageView image = (ImageView) mediaView.getChildAt(0);
        // The media view shows the 64-pixel-wide main image with adjustViewBounds set, which keeps
        // its aspect ratio.
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        assertTrue(image.getAdjustViewBounds());
        // The cover container is sized once with -1x-1, -1 being the value of
        // ViewGroup.LayoutParams.MATCH_PARENT.
        assertEquals(List.of(R.id.ad_cover_container + " -1x-1"), sized);
    }

    @Test
    public void failsForAFilledIdNothingServedAMissingAdUnitAndAnIconOutOfReach() throws Exception {
        // Marking the id as filled makes the first load refuse even though an ad is served for its
        // unit.
        AdTypeRegistry.getInstance().setAdType("admob-filled", AdType.ADMOB_NATIVE);
        AdLoader.serve("admob-unit", new NativeAppInstallAd("Headline", "Body", "Install", iconUrl, imageUrl));
        load("admob-filled", "admob-unit", false);
        load("admob-a", "admob-nothing", false);
        load("admob-b", null, false);
        // file:/none.png does not exist, so the icon download gives null and the load fails.
        AdLoader.serve("admob-no-icon", new NativeAppInstallAd("Headline", "Body", "Install", "file:/none.png", imageUrl));
        load("admob-c", "admob-no-icon", false);
        // Failures arrive in load order. A filled id and an unserved unit both give no fill, a
        // missing unit gives a configuration error, and an unreachable icon gives an internal
        // error.
        assertEquals(List.of("failed NETWORK_NO_FILL", "failed NETWORK_NO_FILL",
                "failed ADAPTER_CONFIGURATION_ERROR", "failed INTERNAL_ERROR"), listener.events);
        // Every failure also reaches the metadata listener, recorded as null.
        assertEquals(4, metadata.icons.stream().filter(icon -> icon == null).count());
    }
}
