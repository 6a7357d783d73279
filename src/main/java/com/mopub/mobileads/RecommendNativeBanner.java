/*
 * Builds a banner from a list of recommended apps for MoPub to show. loadBanner reads layout,
 * size, cover and tracking options from the local extras, gets the recommend JSON from AppUtils
 * and passes it to loadRecommend. fetchRecommend keeps a static cache of uninstalled apps that
 * have a cover and draws one at random, removing it so banners rotate through the list. loadView
 * inflates the layout and fills in the text at once, decodes the icon and cover on background
 * threads that post back through uiHandler, and wraps the result in a sized FrameLayout whose
 * click opens the market URL. onInvalidate detaches that view and drops the chosen ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CoverSizeListener;
import unnamed.AdTypeRegistry;
import unnamed.AdType;
import unnamed.RecommendAd;
import unnamed.InstallChecker;
import unnamed.DisplayUtils;
import unnamed.BitmapUtils;

/**
 * MobPub平台上面展示自传平台广告时，需要自定义Banner，步骤如下：
 * 1.继承CustomEventBanner类；
 */

public class RecommendNativeBanner extends CustomEventBanner {

    private CustomEventBannerListener mBannerListener;
    /**
     * Shared by every banner instance. It is refilled from the JSON only when it is empty, so
     * changes to the JSON take effect only after the cached ads have all been drawn.
     */
    private static ArrayList<RecommendAd> randomList = new ArrayList<RecommendAd>();
    private Context context;
    private RecommendAd selfAd;

    /**
     * Defaults to the bundled layout. The "LayoutId" extra can replace it per instance before
     * loadView inflates it.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;

    /**
     * MATCH_PARENT unless the "adWidth" extra is set. height is reset in loadBanner before the
     * extras are read.
     */
    private int width = FrameLayout.LayoutParams.MATCH_PARENT;
    private int height = FrameLayout.LayoutParams.MATCH_PARENT;

    private FrameLayout nativeAdView;

    /**
     * Bound to the main looper so the image threads can post their bitmaps back to the thread that
     * owns the views.
     */
    private Handler uiHandler;

    /**
     * Stays false unless the "adLoadCover" extra is true, so by default the cover view is never
     * filled.
     */
    private boolean loadCover;

    private String mopubAdId = null;

    /**
     * Optional hook that gets the decoded cover's pixel size just before the bitmap is set on the
     * view.
     */
    private CoverSizeListener coverSizeChangeListener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.mBannerListener = customEventBannerListener;
        this.context = context;
        // Sets the default height to 50dp in pixels, for example 150 at density 3. It comes before
        // checkLocalExtras so an "adHeight" extra still overrides it.
        height = DisplayUtils.dpToPx(context, 50);

        checkLocalExtras(localExtras);
        String recommendJson = AppUtils.getRecommendJson(context);
        // An empty or missing JSON fails at once with ADAPTER_CONFIGURATION_ERROR, before the
        // handler is made or any ad is chosen.
        if (TextUtils.isEmpty(recommendJson)) {

            this.mBannerListener.onBannerFailed(SUSPECTED_ERROR_CODE);
            return;
        }

        if (context != null) {
            uiHandler = new Handler(context.getMainLooper());
        }

        // 从推荐列表的JSON中选取一个广告并展示
        loadRecommend(recommendJson);

    }

    ///////////////////////////Common Part/////////////////////////////////////////////////////////
    private final static MoPubErrorCode SUSPECTED_ERROR_CODE = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;

    /**
     * Returns the field selfAd. When the cache is still empty after parsing, the field is returned
     * unchanged: null on a new instance or after onInvalidate.
     */
    private RecommendAd fetchRecommend(String jsonString) {
        // Parsing happens only on an empty cache. For example, with three eligible apps the first
        // three loads each get a different ad, and the fourth load parses the JSON again.
        if (randomList.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);

                    String pkg = json.optString("package", "");

                    // An app is kept only if both InstallChecker and the PackageManager lookup say
                    // it is not installed, so users are not offered apps they already have.
                    if (!InstallChecker.getInstance().isInstalled(context, pkg)) {
                        if (!AppUtils.hasPackage(context, pkg, PackageManager.GET_ACTIVITIES)) {
                            RecommendAd ad = new RecommendAd();

                            ad.packageName = pkg;
                            ad.marketUrl = json.optString("market_url", "");
                            ad.appName = json.optString("app_name", "");
                            ad.appDes = json.optString("app_des", "");
                            ad.iconPath = json.optString("app_icon", "");
                            ad.action = json.optString("action", "");
                            ad.coverPath = json.optString("app_cover", "");

                            // Entries without "app_cover" are dropped even when loadCover is
                            // false, so every cached ad has a cover path.
                            if (ad.coverPath.equals("")) {
                                continue;
                            } else {
                                randomList.add(ad);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed element stops parsing at that point. Ads already added stay in the
                // cache.
                e.printStackTrace();
            }
        }
        Random rm = new Random();
        // The drawn ad is removed so it is not shown again until the cache has been refilled.
        if (randomList.size() > 0) {
            selfAd = randomList.get(rm.nextInt(randomList.size()));
            randomList.remove(selfAd);
        }

        return selfAd;
    }

    /**
     * Reports exactly one outcome: NETWORK_NO_FILL when no ad is available, INTERNAL_ERROR when
     * the view cannot be built, otherwise onBannerLoaded.
     */
    private void loadRecommend(String jsonString) {
        selfAd = fetchRecommend(jsonString);

        if (selfAd == null) {
            this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }

        View view = loadView();
        if (view != null) {
            //埋点
            if (mopubAdId != null) {
                // Records the ad type under the MoPub id only when the "adMopubId" extra was
                // given.
                AdTypeRegistry.getInstance().setAdType(mopubAdId, AdType.MOBVISTA_NATIVE);
            }
            if (this.mBannerListener != null) {
                this.mBannerListener.onBannerLoaded(view);
            }
        } else {
            if (this.mBannerListener != null) {
                this.mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Returns the wrapper right away. Icon and cover arrive later from background threads, so
     * onBannerLoaded fires before the images are shown. Returns null if inflation or setup throws.
     */
    private View loadView() {
        nativeAdView = new FrameLayout(context);

        View parentLayout = null;
        try {
            parentLayout = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inflation can fail for a bad "LayoutId" extra. The caller then reports INTERNAL_ERROR.
        if (parentLayout == null) {
            return null;
        }
        try {
            final TextView titleView = (TextView) parentLayout.findViewById(R.id.admob_native_title);
            final TextView descView = (TextView) parentLayout.findViewById(R.id.admob_native_desc);
            View actionView = parentLayout.findViewById(R.id.admob_native_btn);
            final ImageView iconImageView = (ImageView) parentLayout.findViewById(R.id.admob_native_icon);
            final ImageView coverImageView = (ImageView) parentLayout.findViewById(R.id.admob_native_cover);

            if (titleView != null) {
                if (TextUtils.isEmpty(selfAd.appName)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    // The app name is parsed as HTML so markup in the JSON is rendered. The
                    // description below is set as plain text.
                    titleView.setText(Html.fromHtml(selfAd.appName));
                }
            }

            if (descView != null) {
                if (TextUtils.isEmpty(selfAd.appDes)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(selfAd.appDes);
                }
            }

            if (actionView != null) {
                // Action text is set only when the action view is a TextView, Button included. Any
                // other view type keeps its layout content.
                if (actionView instanceof TextView) {
                    ((TextView) actionView).setText(selfAd.action);
                }
            }

            //加载图片
            if (iconImageView != null) {
                // Decodes off the main thread, then posts back through uiHandler, because only the
                // main thread may touch the views.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Error is caught as well as Exception, so a decode failure such as
                        // running out of memory ends this thread without crashing the app.
                        try {
                            File localBitmap = new File(selfAd.iconPath);
                            // If the icon file is missing, nothing is posted and the icon view
                            // keeps whatever the layout gave it.
                            if (localBitmap.exists()) {
                                final Bitmap app_icon_bitmap = BitmapFactory.decodeFile(selfAd.iconPath);
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (iconImageView != null) {
                                            try {
                                                // A null or recycled bitmap hides the icon with
                                                // GONE, which frees its space.
                                                if (app_icon_bitmap != null && !app_icon_bitmap.isRecycled()) {
                                                    if (iconImageView != null) {
                                                        iconImageView.setImageBitmap(app_icon_bitmap);
                                                    }
                                                    if (iconImageView.getVisibility() != View.VISIBLE) {
                                                        iconImageView.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    iconImageView.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            if (coverImageView != null) {
                // The cover is loaded only when the "adLoadCover" extra asked for it.
                if (loadCover) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File localBitmap = new File(selfAd.coverPath);
                                if (localBitmap.exists()) {
                                    // Uses the screen width as both bounds and RGB_565, which
                                    // takes half the memory of ARGB_8888, to keep a large cover
                                    // image small.
                                    final Bitmap coverBitmap = BitmapUtils.decodeSampledBitmap(context.getResources().getDisplayMetrics().widthPixels,
                                            context.getResources().getDisplayMetrics().widthPixels,
                                            selfAd.coverPath, Bitmap.Config.RGB_565);

                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (coverImageView != null) {
                                                try {
                                                    if (coverBitmap != null && !coverBitmap.isRecycled()) {
                                                        if (coverImageView != null) {
                                                            // The listener gets the real bitmap size first, so
                                                            // it can resize the view before the image is set.
                                                            if (coverSizeChangeListener != null) {
                                                                coverSizeChangeListener.setCoverSize(coverImageView, coverBitmap.getWidth(), coverBitmap.getHeight());
                                                            }

                                                            coverImageView.setImageBitmap(coverBitmap);
                                                        }

                                                        if (coverImageView.getVisibility() != View.VISIBLE) {
                                                            coverImageView.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        // A failed cover uses INVISIBLE rather than GONE, so
                                                        // the layout keeps the cover's space.
                                                        coverImageView.setVisibility(View.INVISIBLE);
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            // The inflated layout takes the configured width and height inside the wrapper that
            // MoPub receives.
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(width, height);
            nativeAdView.addView(parentLayout, adLayoutParams);

            // Clicks are handled only while an ad is chosen. After onInvalidate clears selfAd,
            // taps do nothing.
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (selfAd != null) {
                        try {
                            // First tries the store app pinned by package. FLAG_ACTIVITY_NEW_TASK
                            // is needed because the context may not be an Activity.
                            Intent pkgIntent = new Intent("android.intent.action.VIEW", Uri.parse(selfAd.marketUrl));
                            pkgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            pkgIntent.setPackage("com.android.vending");
                            context.startActivity(pkgIntent);
                        } catch (Exception e) {
                            // If the pinned launch throws, for example because that app is absent,
                            // it retries without a package so any handler can open the URL.
                            e.printStackTrace();
                            Intent pkgIntent = new Intent("android.intent.action.VIEW", Uri.parse(selfAd.marketUrl));
                            pkgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(pkgIntent);
                        }
                        // The click is reported after the launch, whichever intent succeeded.
                        if (mBannerListener != null) {
                            mBannerListener.onBannerClicked();
                        }
                    }
                }
            });

            return nativeAdView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each extra is optional, but a value that is present must be non-null and of the type it is
     * cast to.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {

            if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            }

            if (localExtras.containsKey("adWidth")) {
                width = (Integer) localExtras.get("adWidth");
            }

            if (localExtras.containsKey("adHeight")) {
                height = (Integer) localExtras.get("adHeight");
            }

            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (Boolean) localExtras.get("adLoadCover");
            }

            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");
            }

            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (CoverSizeListener) localExtras.get("coverSizeListener");
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Removes the wrapper from its parent so the view does not stay attached after MoPub drops
        // the banner.
        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }

        // Clearing the ad means a later fetch on an empty cache returns null, which gives no fill
        // instead of reusing the old ad.
        selfAd = null;
    }


}
