/*
 * Serves a MoPub static native ad as a custom banner. loadBanner reads options from the local
 * extras and refuses the request when the registry already marks the mopubAdId as MOPUB_NATIVE;
 * otherwise loadAd requests an ad with a ViewBinder for the chosen layout. MoPubNative calls back
 * into this class: onNativeLoad builds a wrapper frame that holds the inflated layout and a
 * privacy icon view, renders the ad into it and hands it to the banner listener. onNativeFail,
 * onImpression and onClick forward events, and onInvalidate detaches the wrapper and destroys the
 * ad and the loader.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.adbase.R;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

import unnamed.AdType;
import unnamed.AdTypeRegistry;
import unnamed.CoverSizeListener;
import unnamed.DisplayUtils;

public class MopubNativeBanner extends CustomEventBanner implements MoPubNative.MoPubNativeNetworkListener,
        NativeAd.MoPubNativeEventListener{
    /**
     * Server extra key holding the MoPub native ad unit id; a null or empty value fails with
     * ADAPTER_CONFIGURATION_ERROR.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitID";

    private Context context;
    private CustomEventBanner.CustomEventBannerListener mBannerListener;
    private MoPubNative moPubNative;
    private NativeAd mNativeAd;
    /**
     * Outer frame holding the ad layout and the privacy icon; made anew on each onNativeLoad and
     * passed to the banner listener.
     */
    private ViewGroup mNativeAdViewWrapper;

    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * Corner for the privacy icon, using the same codes as the layout gravity switch in
     * loadMopubNativeView; unlike the Facebook banner, it is never forced.
     */
    public int AD_CHOICE_POSITION = -1;
    private int width = FrameLayout.LayoutParams.MATCH_PARENT, height = FrameLayout.LayoutParams.MATCH_PARENT;
    private boolean loadCover = false;
    private String mopubAdId = null;

    private CoverSizeListener coverSizeChangeListener;

    @Override
    protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.mBannerListener=customEventBannerListener;
        this.context=context;
        // A 50 dp default height, set before checkLocalExtras so that adHeight can replace it.
        this.height = DisplayUtils.dpToPx(context, 50);
        checkLocalExtras(localExtras);

        // Once a load with this id has succeeded, the registry holds MOPUB_NATIVE, and later
        // requests with that id fail with NETWORK_NO_FILL.
        if(mopubAdId!=null&& AdTypeRegistry.getInstance().getAdType(mopubAdId)==AdType.MOPUB_NATIVE) {
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }else {
            // A null serverExtras map is treated like a missing ad unit id.
            String adUnitId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);
            if (TextUtils.isEmpty(adUnitId)) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            } else {
                try {
                    this.loadAd(context, adUnitId);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    private void loadAd(Context context, String unitId) {
        // This class is the network listener, so onNativeLoad or onNativeFail receives the result.
        moPubNative = new MoPubNative(context, unitId, this);
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets;
        ViewBinder viewBinder;
        // With a cover, the MAIN_IMAGE asset is requested and bound to admob_native_cover; without
        // one neither happens, so the cover view is left unfilled.
        if(loadCover){
            desiredAssets= EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .mainImageId(R.id.admob_native_cover)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        }else{
            desiredAssets= EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        }

        // The binder names the privacy icon id even though the layout need not contain it;
        // loadMopubNativeView adds an ImageView with that id to the wrapper before rendering.
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
                viewBinder);
        moPubNative.registerAdRenderer(adRenderer);

        RequestParameters mRequestParameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();
        moPubNative.makeRequest(mRequestParameters);
    }

    @Override
    protected void onInvalidate() {
        // Runs even when no ad has loaded; the native ad and the loader are destroyed only when
        // they exist.
        Views.removeFromParent(mNativeAdViewWrapper);
        if(mNativeAd!=null)
            mNativeAd.destroy();
        if(moPubNative !=null)
            moPubNative.destroy();
    }


    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {

            // mopubLayoutId wins over the shared LayoutId key. Values are cast directly, so a null
            // or wrongly typed value throws out of loadBanner before its try block.
            if (localExtras.containsKey("mopubLayoutId"))
                AD_LAYOUT_ID=(Integer)localExtras.get("mopubLayoutId");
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

            if(localExtras.containsKey("coverSizeListener"))
                coverSizeChangeListener=(CoverSizeListener)localExtras.get("coverSizeListener");

        }
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // The event listener is set before the view is built, so the impression and click tracking
        // that prepare registers reports back to this class.
        nativeAd.setMoPubNativeEventListener(this);
        mNativeAd=nativeAd;

        View view=loadMopubNativeView();
        if (mBannerListener != null) {
            // On success, view and mNativeAdViewWrapper are the same object. Nothing is reported
            // when mBannerListener is null.
            if (view != null) {
                if(mopubAdId!=null)
                    AdTypeRegistry.getInstance().setAdType(mopubAdId, AdType.MOPUB_NATIVE);
                mBannerListener.onBannerLoaded(mNativeAdViewWrapper);
            } else if (mBannerListener != null) {
                // A null view is reported as UNSPECIFIED.
                mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }

    }

    private View loadMopubNativeView() {

        View returnView=null;

        try {
        // The outer try catches binding failures, such as a cover id that is not an ImageView; the
        // inner try covers only inflation.
        mNativeAdViewWrapper = new FrameLayout(context);

        View customView=null;
        try {
            // Inflated without a parent, so the size comes from width and height when it is added
            // to the wrapper.
            customView = LayoutInflater.from(context).inflate(
                    AD_LAYOUT_ID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(customView==null) {
            return null;
        }

        ImageView native_ad_sign=(ImageView)customView.findViewById(R.id.admob_native_ad_sign);
        if(native_ad_sign!=null){
            native_ad_sign.setVisibility(View.VISIBLE);
        }

        mNativeAdViewWrapper.addView(customView, new FrameLayout.LayoutParams(width, height));

        ImageView imageView = new ImageView(context);
        //The renderer finds this view by its ID and shows the privacy icon in it.
        imageView.setId(R.id.admob_native_mopub_privacy_icon);
        // The privacy icon is 30 dp square with 5 dp padding on each side. AD_CHOICE_POSITION
        // places it: 0 top-left, 1 and -1 top-right, 2 bottom-right, 3 bottom-left; other values
        // leave the gravity unset.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context, 30));

        switch (AD_CHOICE_POSITION) {
            case 0:
                params.gravity =Gravity.LEFT|Gravity.TOP;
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

        int padding = DisplayUtils.dpToPx(context, 5);
        imageView.setPadding(padding, padding, padding, padding);

            // Must be added before renderAdView, which looks the icon view up inside the wrapper.
            mNativeAdViewWrapper.addView(imageView, params);

        // Renders into the wrapper, so the binder ids are found in both the inflated layout and
        // the added privacy icon view.
        mNativeAd.renderAdView(mNativeAdViewWrapper);

        if(loadCover) {
            // Looked up after rendering, so the size callback gets the cover view that the
            // renderer has filled.
            ImageView cover= (ImageView) customView
                    .findViewById(R.id.admob_native_cover);

            if(cover!=null && coverSizeChangeListener!=null) {
                coverSizeChangeListener.setCoverSize(cover, FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }

        //Registers the view for click and impression tracking
        mNativeAd.prepare(customView);

            returnView = mNativeAdViewWrapper;

        } catch (Exception e) {
            e.printStackTrace();
            returnView = null;
        }

        return returnView;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // Every native error code is logged and then reported as UNSPECIFIED.
        Log.d("MopubNative", errorCode.toString());
        if(mBannerListener!=null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onImpression(View view) {
        // Impressions are passed on to the banner listener as onBannerExpanded.
        if(mBannerListener!=null) {
            mBannerListener.onBannerExpanded();
        }
    }

    @Override
    public void onClick(View view) {
        if(mBannerListener!=null) {
            mBannerListener.onBannerClicked();
        }
    }
}
