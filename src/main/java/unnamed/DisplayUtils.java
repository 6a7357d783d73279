/*
 * Pixel conversion helper.
 */
package unnamed;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels by the display density, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 50dp at density 2.0 gives 100.5, which
        // casts to 100.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
