/*
 * Callback a banner uses to hand the app the ad's icon bitmap on success, or to report that none
 * came.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Told of the ad's icon once a banner loaded, or of the failure. Passed in localExtras under
 * "metadataLoadListener".
 */
public interface MetadataLoadListener {
    void onMetadataLoaded(Bitmap icon);

    void onMetadataLoadFailed();
}
