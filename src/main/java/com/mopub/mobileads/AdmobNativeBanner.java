/*
 * Adapts an AdMob native ad, in either the app-install or the content format, into a MoPub custom
 * banner. loadBanner reads layout and behaviour settings from localExtras and exits early with a
 * failure in several cases: on API 18, when the registry already marks mopubAdId as ADMOB_NATIVE,
 * or when no ad unit id is given. Otherwise it starts an AdLoader whose single inner listener
 * receives the ad and wraps it in AdmobCustomNativeAd. Once the assets load, the listener posts to
 * a main-looper handler, which builds the view tree and reports it to the banner listener. The
 * fields context, uiHandler, customAdmobNativeAd and adView are shared with the listener;
 * onInvalidate nulls context and uiHandler, and every asynchronous step checks them so results
 * that arrive late are dropped.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.admob.AdmobCustomNativeAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.util.Views;

import java.util.Map;

import unnamed.AdTypeRegistry;
import unnamed.AdType;
import unnamed.ConsentHelper;
import unnamed.CoverSizeListener;
import unnamed.DisplayUtils;
import unnamed.MetadataLoadListener;

/**
 * 以admob的native广告作为mopub banner的自定义模板，布局可通过额外参数设置
 * 使用时需要注意localExtras中的额外参数
 */
public class AdmobNativeBanner extends CustomEventBanner {
    /**
     * Key looked up in serverExtras for the AdMob ad unit id; a missing or empty value ends the
     * load with ADAPTER_CONFIGURATION_ERROR.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitID";
    /**
     * Layout inflated for each ad, replaced per load by the admobLayoutId or LayoutId extra; each
     * view id the binder looks for is optional except media_view_container when loadCover is true.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;//ad layout

    /**
     * Requested AdChoices corner, replaced by the adChoicePosition extra; loadAd falls back to
     * top-right for any value outside the four NativeAdOptions corners.
     */
    public int AD_CHOICE_POSITION = NativeAdOptions.ADCHOICES_TOP_RIGHT;//ad choice position

    /**
     * Used twice in loadAdmobNativeAdView, for the inflated layout inside adView and for adView
     * inside the returned container.
     */
    private int width = FrameLayout.LayoutParams.MATCH_PARENT;
    /**
     * loadBanner replaces this WRAP_CONTENT default with 50dp before extras are read, so only an
     * adHeight extra can change it, e.g. 50dp on a density 2.0 screen becomes 100px.
     */
    private int height = FrameLayout.LayoutParams.WRAP_CONTENT;

    /**
     * True selects MediaView mode: image assets come back as drawables and the media view fills
     * media_view_container; false shows only the icon bitmap.
     */
    private boolean loadCover = false;
    /**
     * Key into AdTypeRegistry; a successful show records ADMOB_NATIVE under it, and a later load
     * with the same key is refused with NETWORK_NO_FILL.
     */
    private String mopubAdId = null;

    private CustomEventBannerListener mBannerListener;

    private Context context;

    private MetadataLoadListener mOnAdMetadataLoadListener;
    private AdmobCustomNativeAd customAdmobNativeAd;
    /**
     * Created only when the ad unit id is valid and context is non-null; while it is null every
     * listener callback returns without reporting.
     */
    private Handler uiHandler;
    /**
     * Kept so onInvalidate can detach it from whatever container the banner was placed in.
     */
    private NativeAdView adView;
    private CoverSizeListener coverSizeChangeListener;
    @Override
    protected void loadBanner(Context context,
                              CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras,
                              Map<String, String> serverExtras) {

        // Stored before any check because every early exit below reports failure through it.
        mBannerListener = customEventBannerListener;
        this.context = context;
        // Only the exact API 18 release is refused; the metadata listener is still told, though it
        // is null here unless kept from a previous load on this instance.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2){//在4.3版本停止使用admob自渲染广告
            if(mOnAdMetadataLoadListener != null){
                mOnAdMetadataLoadListener.onMetadataLoadFailed();
            }
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        height = DisplayUtils.dpToPx(context, 50.0F);
        // Must run after the 50dp default so an adHeight extra wins, and before the registry
        // check, which needs mopubAdId.
        checkLocalExtras(localExtras);
        if(mopubAdId != null){
            AdType sourceType = AdTypeRegistry.getInstance().getAdType(mopubAdId);
            // Refuses a second AdMob native banner for the same mopubAdId once a previous one has
            // been shown.
            if(sourceType != null && sourceType == AdType.ADMOB_NATIVE){
                if(mOnAdMetadataLoadListener != null){
                    mOnAdMetadataLoadListener.onMetadataLoadFailed();
                }
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                return;
            }
        }
        final String adUnitId;
        if (serverExtras == null) {
            adUnitId = null;
        } else {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
        }

         // Otherwise, load up the admob native ad.
        if (TextUtils.isEmpty(adUnitId)) {
            if(mOnAdMetadataLoadListener != null){
                mOnAdMetadataLoadListener.onMetadataLoadFailed();
            }
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else {
            // With a null context no handler exists, so the load may start but its success or
            // asset failure is never reported.
            if(context != null){
                uiHandler = new Handler(context.getMainLooper());
            }
            // Any Throwable while building or sending the request is reported as NETWORK_NO_FILL
            // rather than reaching the caller.
            try {
                loadAd(context, adUnitId);
            }catch (Throwable t){
                t.printStackTrace();
                if(mOnAdMetadataLoadListener != null){
                    mOnAdMetadataLoadListener.onMetadataLoadFailed();
                }
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    /**
     * Each value is cast directly, so an extra of the wrong type throws out of loadBanner, since
     * this call sits outside the try block; fields are only overwritten when their key is present.
     */
    private void checkLocalExtras(Map<String, Object> localExtras){
        if(localExtras != null){
            // admobLayoutId takes precedence; LayoutId is read only when the first key is absent.
            if(localExtras.containsKey("admobLayoutId")){
                AD_LAYOUT_ID = (int) localExtras.get("admobLayoutId");
            }else if(localExtras.containsKey("LayoutId")){
                AD_LAYOUT_ID = (int) localExtras.get("LayoutId");
            }
            if(localExtras.containsKey("adWidth")){
                width = (int) localExtras.get("adWidth");
            }
            if(localExtras.containsKey("adHeight")){
                height = (int) localExtras.get("adHeight");
            }
            if(localExtras.containsKey("adChoicePosition")){
                AD_CHOICE_POSITION = (int) localExtras.get("adChoicePosition");
            }
            if(localExtras.containsKey("adLoadCover")){
                loadCover = (boolean) localExtras.get("adLoadCover");
            }
            if(localExtras.containsKey("adMopubId")){
                mopubAdId = (String) localExtras.get("adMopubId");
            }
            if (localExtras.containsKey("metadataLoadListener")) {
                mOnAdMetadataLoadListener = (MetadataLoadListener) localExtras.get("metadataLoadListener");
            }
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeListener)localExtras.get("coverSizeListener");
            }
        }
    }

    /**
     * Detaches and releases the shown ad; nulling context and uiHandler makes pending callbacks
     * and already posted runnables return without reporting.
     */
    @Override
    protected void onInvalidate() {
        if(adView != null){
            Views.removeFromParent(adView);
            adView = null;
        }
        if(customAdmobNativeAd != null){
            customAdmobNativeAd.release();
        }
        customAdmobNativeAd = null;
        context = null;
        uiHandler = null;
    }

    /**
     * the whole trick is this AdmobAdvancedNativeAdListener, the methods will
     * return NativeAppInstallAd and NativeContentAd if they loaded,
     * and the AdListener reports if the ad failed to load
     * @param context
     * @param adUnitId
     */
    private void loadAd(Context context, String adUnitId) {
        Log.d("Mopub", "start load admob native banner");
        AdmobAdvancedNativeAdListener listener = new AdmobAdvancedNativeAdListener();
        // Copied so the field keeps the caller's value while an unknown position is corrected only
        // for this request.
        int adChoicePos = AD_CHOICE_POSITION;
        if(adChoicePos != NativeAdOptions.ADCHOICES_BOTTOM_LEFT
                && adChoicePos != NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
                && adChoicePos != NativeAdOptions.ADCHOICES_TOP_LEFT
                && adChoicePos != NativeAdOptions.ADCHOICES_TOP_RIGHT){
            adChoicePos = NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }
        // One listener object is registered for both formats and for failures, so every outcome of
        // this request reaches the same inner class.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(listener)
                .forContentAd(listener)
                .withAdListener(listener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(!loadCover)
                        .setRequestMultipleImages(false)
                        .setAdChoicesPlacement(adChoicePos)
                        .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                        .build())
                .build();

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        //fix 欧盟广告
        final ConsentStatus consentStatus =
                ConsentHelper.getConsentStatus(context);
        // With explicit refusal the npa extra is attached so AdMob serves non-personalized ads;
        // other statuses send the request unchanged.
        if(consentStatus == ConsentStatus.EXPLICIT_NO){
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }

        adRequestBuilder.addTestDevice("9F24EFEDAAD97F4AC3FDD8016F7DED18");

        // Asynchronous; the result arrives later through AdmobAdvancedNativeAdListener.
        adLoader.loadAd(adRequestBuilder.build());
    }

    /**
     * Builds container → adView → inflated layout, each sized width by height. Returns null when
     * there is no ad or context, inflation fails, or any exception is thrown while binding; the
     * caller then reports INTERNAL_ERROR.
     */
    private View loadAdmobNativeAdView() {
        if (customAdmobNativeAd != null && context != null) {
            NativeAppInstallAd nativeAppInstallAd = customAdmobNativeAd.getAppInstallAd();
            NativeContentAd nativeContentAd = customAdmobNativeAd.getContentAd();
            if (nativeAppInstallAd != null || nativeContentAd != null) {
                // App-install wins if both formats are present, and the casts further down rely on
                // this same choice.
                adView = customAdmobNativeAd.getAppInstallAd() != null
                        ? new NativeAppInstallAdView(context)
                                : new NativeContentAdView(context);

                LayoutInflater inflater = LayoutInflater.from(context);
                View rootView = null;
                try {
                    // Inflated without attaching so adView can add it later with explicit width
                    // and height.
                    rootView = inflater.inflate(AD_LAYOUT_ID, adView, false);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(rootView == null){
                    return null;
                }
                TextView titleView = (TextView) rootView.findViewById(R.id.admob_native_title);
                TextView descView = (TextView) rootView.findViewById(R.id.admob_native_desc);
                View btnView = rootView.findViewById(R.id.admob_native_btn);
                ImageView iconView = (ImageView)rootView.findViewById(R.id.admob_native_icon);
                ImageView coverView = (ImageView)rootView.findViewById(R.id.admob_native_cover);
                ImageView adChoiceView = (ImageView)rootView.findViewById(R.id.admob_native_ad_sign);
                FrameLayout mediaContainer = (FrameLayout) rootView.findViewById(R.id.media_view_container);
                FrameLayout iconContainer = (FrameLayout) rootView.findViewById(R.id.ad_cover_container);

                if(adChoiceView != null){
                    adChoiceView.setVisibility(View.VISIBLE);
                }

                try{
                    if (titleView != null) {
                        titleView.setText(customAdmobNativeAd.getTitle());
                    }

                    if (descView != null) {
                        descView.setText(customAdmobNativeAd.getDescription());
                    }

                    if (btnView != null && btnView instanceof TextView) {
                        ((TextView) btnView).setText(customAdmobNativeAd.getCallToAction());
                    }

                    if (loadCover) {//多图形式
                        if(mediaContainer == null){
                            // Caught by the outer catch below, so a layout without the container
                            // yields null rather than a crash.
                            throw new NullPointerException("Please define MediaView container");
                        }
                        MediaView mediaView = new MediaView(context);
                        if(coverView != null){
                            coverView.setVisibility(View.GONE);
                        }
                        mediaView.setVisibility(View.VISIBLE);
                        // Centered and WRAP_CONTENT in height, so the media height follows its
                        // content.
                        mediaContainer.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                        // Image children added later by the SDK get adjustViewBounds, so a
                        // WRAP_CONTENT height follows the image's aspect ratio.
                        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                            public void onChildViewAdded(View parent, View child) {
                                if (child instanceof ImageView) {
                                    ImageView imageView = (ImageView) child;
                                    imageView.setAdjustViewBounds(true);
                                }
                            }

                            public void onChildViewRemoved(View parent, View child) {
                            }
                        });

                        if(nativeAppInstallAd != null){
                            ((NativeAppInstallAdView) adView).setMediaView(mediaView);
                        }else{
                            ((NativeContentAdView) adView).setMediaView(mediaView);
                        }

                        // Passes ad_cover_container, which may be null if the layout lacks it,
                        // with MATCH_PARENT in both directions so the listener can resize it.
                        if (coverSizeChangeListener != null){
                            coverSizeChangeListener.setCoverSize(iconContainer,
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                        }
                    } else {//仅图标形式
                        // Icon mode: shows the wrapper's bitmap only when present and not
                        // recycled, otherwise hides the icon view.
                        if(iconView != null){
                            Bitmap iconBitmap = customAdmobNativeAd.getIcon();
                            if((iconBitmap != null) && !iconBitmap.isRecycled()){
                                iconView.setImageBitmap(iconBitmap);
                                if(iconView.getVisibility() != View.VISIBLE){
                                    iconView.setVisibility(View.VISIBLE);
                                }
                            }else{
                                if(iconView.getVisibility() == View.VISIBLE){
                                    iconView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // The cover view is hidden in both modes; MediaView replaces it in cover mode.
                    if (coverView != null) {
                        if (coverView.getVisibility() == View.VISIBLE){
                            coverView.setVisibility(View.GONE);
                        }

                    }

                    if (adView instanceof NativeContentAdView) {
                        NativeContentAdView contentAdView = (NativeContentAdView) this.adView;
                        if (titleView != null) {
                            contentAdView.setHeadlineView(titleView);
                        }
                        if (descView != null) {
                            contentAdView.setBodyView(descView);
                        }
                        // The whole inflated layout is registered as call-to-action, so a tap
                        // anywhere on it counts as a click.
                        contentAdView.setCallToActionView(rootView);
                        if (iconView != null) {
                            contentAdView.setLogoView(iconView);
                            // In cover mode the icon comes from the SDK's logo image, since the
                            // wrapper bitmap is set only in icon mode.
                            if(loadCover){
                                com.google.android.gms.ads.formats.NativeAd.Image logoImage = customAdmobNativeAd.getContentAd().getLogo();
                                if(logoImage != null){
                                    iconView.setImageDrawable(logoImage.getDrawable());
                                }else{
                                    iconView.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Bound after all asset views are registered so the SDK tracks the views
                        // set above.
                        this.adView.setNativeAd(customAdmobNativeAd.getContentAd());
                    } else {
                        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) this.adView;
                        if (titleView != null) {
                            appInstallAdView.setHeadlineView(titleView);
                        }
                        if (descView != null) {
                            appInstallAdView.setBodyView(descView);
                        }
                        appInstallAdView.setCallToActionView(rootView);
                        if (iconView != null) {
                            appInstallAdView.setIconView(iconView);
                            // Same as the content branch but with the app-install icon asset
                            // instead of the logo.
                            if(loadCover){
                                com.google.android.gms.ads.formats.NativeAd.Image icon = customAdmobNativeAd.getAppInstallAd().getIcon();
                                if(icon != null){
                                    iconView.setImageDrawable(icon.getDrawable());
                                }else{
                                    iconView.setVisibility(View.GONE);
                                }
                            }
                        }
                        this.adView.setNativeAd(customAdmobNativeAd.getAppInstallAd());
                    }
                    this.adView.addView(rootView, new FrameLayout.LayoutParams(width, height));
                    FrameLayout container = new FrameLayout(context);

                    container.addView(this.adView, new FrameLayout.LayoutParams(width, height));
                    return container;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Receives the AdLoader results for both formats and the AdMob failure callbacks, then asset
     * completion from AdmobCustomNativeAd.
     */
    private class AdmobAdvancedNativeAdListener extends AdListener implements
            AdmobCustomNativeAd.NativeAdLoadListener,
            NativeAppInstallAd.OnAppInstallAdLoadedListener,
            NativeContentAd.OnContentAdLoadedListener {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
            // Drops the ad if the banner was invalidated or never got a handler.
            if(uiHandler == null || context == null){
                return;
            }
            // Replaces any earlier wrapper; loadAdmobNativeAdView reads this field, not the
            // loadSuccess argument.
            customAdmobNativeAd = new AdmobCustomNativeAd(context, appInstallAd);


            if(loadCover){
                // Cover mode uses the overload that takes the flag; both report back through
                // loadSuccess or loadFailed.
                customAdmobNativeAd.loadAssets(loadCover, this);
            }else{
                customAdmobNativeAd.loadAssets(this);
            }

        }

        @Override
        public void onContentAdLoaded(NativeContentAd contentAd) {
            if(uiHandler == null || context == null){
                return;
            }
            customAdmobNativeAd = new AdmobCustomNativeAd(context, contentAd);

            if(loadCover){
                customAdmobNativeAd.loadAssets(loadCover, this);
            }else{
                customAdmobNativeAd.loadAssets(this);
            }
        }

        @Override
        public void onAdLeftApplication() {
            if(mBannerListener != null){
                mBannerListener.onLeaveApplication();
            }
        }

        @Override
        public void onAdOpened() {
        }

        /**
         * Left empty because success is reported only after assets load, through loadSuccess.
         */
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if(mOnAdMetadataLoadListener != null){
                mOnAdMetadataLoadListener.onMetadataLoadFailed();
            }
            if(mBannerListener != null){
                mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void loadSuccess(final AdmobCustomNativeAd data) {
            if(uiHandler == null || context == null){
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(uiHandler == null || context == null){
                        return;
                    }
                    View adView = loadAdmobNativeAdView();
                    if(adView != null){
                        if(mopubAdId != null){
                            // Registered only after a view was built, so a failed build does not
                            // block later loads for this id.
                            AdTypeRegistry.getInstance().setAdType(mopubAdId, AdType.ADMOB_NATIVE);
                        }
                        if(mOnAdMetadataLoadListener != null){
                            mOnAdMetadataLoadListener.onMetadataLoaded(data.getIcon());
                        }
                        if(mBannerListener != null){
                            mBannerListener.onBannerLoaded(adView);
                        }
                    }else{
                        if(mOnAdMetadataLoadListener != null){
                            mOnAdMetadataLoadListener.onMetadataLoadFailed();
                        }
                        if(mBannerListener != null){
                            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                        }
                    }
                }
            });
        }

        @Override
        public void loadFailed(AdmobCustomNativeAd data) {
            if(uiHandler == null || context == null){
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(uiHandler == null || context == null){
                        return;
                    }
                    if(mOnAdMetadataLoadListener != null){
                        mOnAdMetadataLoadListener.onMetadataLoadFailed();
                    }
                    if(mBannerListener != null){
                        mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            });
        }
    }
}
