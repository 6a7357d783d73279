// Stand-in for Facebook Audience Network's AdChoices view (an ad service; no version served here
// has all the calls the banner makes).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    /**
     * The ad and the expandable flag are ignored; the real view draws the ad's AdChoices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
