/*
 * Callback through which a banner passes the app its cover view with a width and height, so the
 * app can size it.
 */
package unnamed;

import android.view.View;

/**
 * Lets the app size the cover view of a banner. Passed in localExtras under "coverSizeListener".
 */
public interface CoverSizeListener {
    void setCoverSize(View cover, int width, int height);
}
