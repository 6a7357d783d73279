/*
 * Serves a Facebook Audience Network native ad as a MoPub custom banner. loadBanner reads layout,
 * size and listener options from the local extras, checks the placement id in the server extras
 * and starts a FacebookNativeLoader. The loader reports back through
 * FacebookNativeBannerAdListener, which stores the NativeAdData and posts to the main thread.
 * There, loadFacebookNativeAdView inflates the layout, fills it, adds the AdChoices icon and
 * registers the clickable views. The outcome reaches the MoPub listener as loaded or failed, and
 * an optional MetadataLoadListener hears the same outcome; onInvalidate detaches the view,
 * releases the ad data and clears context and uiHandler so that late callbacks are dropped.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.facebook.FacebookNativeLoader;
import com.cc.promote.facebook.NativeAdData;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.MetadataLoadListener;
import unnamed.AdType;
import unnamed.AdTypeRegistry;
import unnamed.CoverSizeListener;
import unnamed.DisplayUtils;

public class FacebookNativeBanner extends CustomEventBanner {
    public static final String PLACEMENT_ID_KEY = "placement_id";
    /**
     * Layout inflated for the ad; the facebookLayoutId or LayoutId extra can replace it. The
     * layout is searched for the admob_native_* ids, and any of them may be absent.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * Corner for the AdChoices icon: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1
     * (the default) top-right; any other value leaves the gravity unset. Forced to 0 when no cover
     * is loaded.
     */
    public int AD_CHOICE_POSITION = -1;
    /**
     * Without "adWidth" the inflated layout fills the width of the banner frame.
     */
    private int width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.MATCH_PARENT;
    /**
     * When true, a MediaView cover is added and the loader is asked for cover data; it also
     * changes which views are clickable and where the AdChoices icon goes.
     */
    private boolean loadCover = false;
    /**
     * Key into AdTypeRegistry; when null, the registry is neither read nor written.
     */
    private String mopubAdId = null;

    private CustomEventBanner.CustomEventBannerListener mBannerListener;

    /**
     * Both this and uiHandler are cleared by onInvalidate; the loader callbacks test them to drop
     * results that arrive after invalidation.
     */
    private Context context;
    private Handler uiHandler;
    private FrameLayout nativeAdView;
    private FacebookNativeLoader mFacebookNative;
    /**
     * Set by the loader callback before the view is built on the main thread; released and cleared
     * in onInvalidate.
     */
    private NativeAdData mNativeAdData;
    private MetadataLoadListener mOnAdMetadataLoadListener;
    private CoverSizeListener coverSizeChangeListener;

    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.context=context;
        this.mBannerListener = customEventBannerListener;
        // Height defaults to 50 dp in pixels and must be set before checkLocalExtras so that an
        // adHeight extra can override it.
        this.height = DisplayUtils.dpToPx(context, 50);
        // The casts in checkLocalExtras run outside the try below, so a wrongly typed extra throws
        // out of loadBanner instead of being reported as a failure.
        checkLocalExtras(localExtras);

        // If the registry already holds FAN_NATIVE for this id, which a successful load below
        // records, the request fails at once with NETWORK_NO_FILL without contacting Facebook.
        if(mopubAdId!=null&& AdTypeRegistry.getInstance().getAdType(mopubAdId)==AdType.FAN_NATIVE) {
            if(mOnAdMetadataLoadListener!=null)
                mOnAdMetadataLoadListener.onMetadataLoadFailed();
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }else if (serverExtrasAreValid(serverExtras)) {
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);

            // With a null context no handler is made, and loadAd then throws on
            // getApplicationContext, so the catch below reports NETWORK_NO_FILL.
            if(context!=null)
                uiHandler = new Handler(context.getMainLooper());
            try {
                loadAd(context, placementId);
            } catch (Throwable ex) {
                ex.printStackTrace();
                if(mOnAdMetadataLoadListener!=null)
                    mOnAdMetadataLoadListener.onMetadataLoadFailed();
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        } else {
            // Reached when placement_id is missing or empty.
            if(mOnAdMetadataLoadListener!=null)
                mOnAdMetadataLoadListener.onMetadataLoadFailed();
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {

            // facebookLayoutId wins over the shared LayoutId key. Every value is cast directly, so
            // a null value or one of the wrong type throws.
            if (localExtras.containsKey("facebookLayoutId"))
                AD_LAYOUT_ID=(Integer)localExtras.get("facebookLayoutId");
            else if(localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID=(Integer)localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth"))
                width = (Integer) localExtras.get("adWidth");
            if (localExtras.containsKey("adHeight"))
                height = (Integer) localExtras.get("adHeight");
            if (localExtras.containsKey("adChoicePosition"))
                AD_CHOICE_POSITION = (Integer) localExtras.get("adChoicePosition");
            if (localExtras.containsKey("adLoadCover"))
                loadCover = (Boolean) localExtras.get("adLoadCover");

            if(localExtras.containsKey("adMopubId"))
                mopubAdId = (String) localExtras.get("adMopubId");

            if(localExtras.containsKey("metadataLoadListener"))
                mOnAdMetadataLoadListener=(MetadataLoadListener)localExtras.get("metadataLoadListener");

            if(localExtras.containsKey("coverSizeListener"))
                coverSizeChangeListener=(CoverSizeListener)localExtras.get("coverSizeListener");

        }
    }
    private void loadAd(Context context, String placementData) {
        FacebookNativeBannerAdListener adListener = new FacebookNativeBannerAdListener();
        mFacebookNative=new FacebookNativeLoader();
        // Loads with the application context; loadCover tells the loader whether cover data is
        // wanted. Results arrive through adListener's update or loadFailed.
        mFacebookNative.load(context.getApplicationContext(), placementData, adListener, loadCover, false);
    }

    @Override
    protected void onInvalidate() {
        // Detaching first keeps the ad view from staying in the MoPub banner after invalidation.
        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }
        // Release happens only when ad data has arrived; the loader reference is cleared either
        // way.
        if(mFacebookNative!=null && mNativeAdData!=null) {
            mFacebookNative.release(mNativeAdData);
            mNativeAdData=null;
        }
        mFacebookNative=null;

        // Clearing these makes pending update and loadFailed runnables return without calling any
        // listener.
        context = null;
        uiHandler = null;
    }

    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        // Expects a non-null map; a missing or empty placement_id gives false.
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Builds the banner view from the loaded Facebook native ad, or returns null on failure.
     */
    private View loadFacebookNativeAdView() {

        // Runs on the main thread from the update callback; a null context means the banner was
        // invalidated in the meantime.
        if (mNativeAdData == null || mNativeAdData.nativeAd==null || context == null) {
            return null;
        }

        FrameLayout returnView = null;

        NativeAd nativeAd=mNativeAdData.nativeAd;
        // nativeAdView is assigned before inflation, so it holds the new frame even when null is
        // returned below.
        nativeAdView = new FrameLayout(context);
        View customView=null;
        try {
            // Inflated without a parent, so the root's XML layout params are not applied; the size
            // comes from width and height when it is added to nativeAdView.
            customView = LayoutInflater.from(context).inflate(
                    AD_LAYOUT_ID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customView == null) {
            return null;
        }
        try {

            TextView native_title;
            TextView native_desp;
            View native_btn;

            //Facebook uses a MediaView to show the cover image or video
            MediaView cover;

            ImageView native_icon,native_img,native_ad_sign;
            native_title = (TextView) customView.findViewById(R.id.admob_native_title);
            native_desp = (TextView) customView.findViewById(R.id.admob_native_desc);
            native_btn = customView.findViewById(R.id.admob_native_btn);
            native_icon = (ImageView) customView.findViewById(R.id.admob_native_icon);
            native_img = (ImageView) customView.findViewById(R.id.admob_native_cover);

            FrameLayout media_view_container=(FrameLayout) customView.findViewById(R.id.media_view_container);

            // The MediaView takes the place of the static cover image, which is hidden if the
            // layout has one.
            if (loadCover) {
                //The MediaView is added to this container, so the layout has to provide it
                if(media_view_container == null) {
                    // Thrown inside the try, so it ends in the catch below; the method returns
                    // null, and the caller reports INTERNAL_ERROR.
                    throw new NullPointerException("Please define MediaView container");
                }
                cover = new MediaView(context);
                if (native_img != null) {
                    native_img.setVisibility(View.GONE);
                }
                cover.setVisibility(View.VISIBLE);
                cover.setNativeAd(nativeAd);

                FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                media_view_container.addView(cover, coverParams);

                // Lets the host resize the cover; both sizes are passed as MATCH_PARENT.
                if(coverSizeChangeListener!=null) {
                    coverSizeChangeListener.setCoverSize(cover, FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                }
            } else {
                cover = null;
            }

            native_ad_sign = (ImageView) customView.findViewById(R.id.admob_native_ad_sign);
            if(native_ad_sign!=null) {
                native_ad_sign.setVisibility(View.VISIBLE);
            }

            if (native_title != null) {
                native_title.setText(nativeAd.getAdTitle());
            }

            if (native_desp != null) {
                native_desp.setText(nativeAd.getAdBody());
            }
            // The button gets text only when it is a TextView; a view of any other type still
            // serves as a click target below.
            if (native_btn != null && native_btn instanceof TextView) {
                ((TextView) native_btn).setText(nativeAd.getAdCallToAction());
            }

            if (native_icon != null) {
                Bitmap iconBitmap = mNativeAdData.icon;
                // A missing or recycled icon bitmap hides the icon view rather than showing an
                // unusable image.
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    native_icon.setImageBitmap(iconBitmap);
                    if (native_icon.getVisibility() != View.VISIBLE)
                        native_icon.setVisibility(View.VISIBLE);
                } else {
                    native_icon.setVisibility(View.GONE);
                }
            }

            // Only clicks are forwarded to the MoPub banner listener; errors, loads and
            // impressions reported by Facebook are ignored here.
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (mBannerListener != null) {
                        mBannerListener.onBannerClicked();
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


            // Example: width MATCH_PARENT and height 100 give a full-width, 100 px tall ad layout.
            nativeAdView.addView(customView, new FrameLayout.LayoutParams(width, height));

            // The AdChoices icon is 20 dp wide and sits over the ad layout in the same frame.
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(context, 20), ViewGroup.LayoutParams.WRAP_CONTENT);

            // Without a cover the icon always goes top-left, and the field keeps 0 for later calls
            // on this instance.
            if(!loadCover) {
                AD_CHOICE_POSITION=0;
            }

            switch (AD_CHOICE_POSITION) {
                case 0:
                    params.gravity = Gravity.LEFT|Gravity.TOP;
                    break;
                case 1:
                    params.gravity = Gravity.RIGHT|Gravity.TOP;
                    break;
                case 2:
                    params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
                    break;
                case 3:
                    params.gravity = Gravity.LEFT|Gravity.BOTTOM;
                    break;
                case -1:
                    params.gravity = Gravity.RIGHT|Gravity.TOP;
                    break;
                default:
                    break;
            }

            nativeAdView.addView(adChoicesView,params);

            // Clickable views are the title, the button and the cover if any; the icon counts only
            // when a cover is shown, and the description only when it is not. Views missing from
            // the layout are skipped.
            List<View> clickView = new ArrayList<>();
            if (native_title != null) {
                clickView.add(native_title);
            }
            if (native_icon != null && loadCover) {
                clickView.add(native_icon);
            }
            if (cover != null) {
                clickView.add(cover);
            }
            if (native_btn != null) {
                clickView.add(native_btn);
            }
            if (!loadCover && native_desp != null){
                clickView.add(native_desp);
            }

            // The inflated layout is registered, not the outer frame that also holds the AdChoices
            // icon.
            nativeAd.registerViewForInteraction(customView, clickView);

            returnView = nativeAdView;

        } catch (Exception e) {
            // Any failure while binding gives null, so no partly built view is returned.
            e.printStackTrace();
            returnView = null;
        }

        return returnView;
    }

    /**
     * Receives FacebookNativeLoader results, which may arrive after invalidation. Each callback
     * checks uiHandler and context both before posting and again inside the runnable, since
     * onInvalidate can run in between.
     */
    private class FacebookNativeBannerAdListener implements FacebookNativeLoader.LoadListener {

        @Override
        public void update(final NativeAdData data) {
            if(uiHandler==null || context==null) {
                return ;
            }

            // Stored before posting so loadFacebookNativeAdView can read it on the main thread.
            mNativeAdData = data;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(uiHandler==null || context==null) {
                        return;
                    }
                    View  view = loadFacebookNativeAdView();
                    if (view != null) {
                        // Records FAN_NATIVE for this id, so later loadBanner calls with the same
                        // id fail fast.
                        if(mopubAdId!=null)
                            AdTypeRegistry.getInstance().setAdType(mopubAdId, AdType.FAN_NATIVE);
                        if(mOnAdMetadataLoadListener!=null)
                            mOnAdMetadataLoadListener.onMetadataLoaded(data.icon);
                        if (mBannerListener != null) {
                            mBannerListener.onBannerLoaded(view);
                        }
                    } else {
                        // A null view, from failed inflation or binding, is reported as
                        // INTERNAL_ERROR.
                        if(mOnAdMetadataLoadListener!=null)
                            mOnAdMetadataLoadListener.onMetadataLoadFailed();
                        if (mBannerListener != null)
                            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            });
        }

        @Override
        public void loadFailed() {
            // Loader failures are also reported on the main thread, as INTERNAL_ERROR, and are
            // dropped after invalidation.
            if(uiHandler==null || context==null) {
                return ;
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(uiHandler==null || context==null) {
                        return;
                    }
                    if(mOnAdMetadataLoadListener!=null)
                        mOnAdMetadataLoadListener.onMetadataLoadFailed();
                    if (mBannerListener != null)
                        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                }
            });
        }
    }

}
