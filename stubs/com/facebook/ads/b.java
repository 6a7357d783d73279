// Stand-in for Facebook Audience Network's AdChoices view (an ad service, not served here).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {
    public b(Context context, l nativeAd, boolean expandable) {
        super(context);
    }
}
