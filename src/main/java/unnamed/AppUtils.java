/*
 * Small lookups against the app's SharedPreferences and PackageManager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    /** The SharedPreferences file and key under which the app stores its promotion list. */
    public static final String PREFS_NAME = "promote";
    public static final String RECOMMEND_JSON_KEY = "recommend_json";

    /**
     * The stored promotion list, a JSON array string, or "" when none is stored.
     */
    public static String getRecommendJson(Context context) {
        // Reads the file on every call; an absent key gives the empty default rather than null.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(RECOMMEND_JSON_KEY, "");
    }

    /**
     * Whether the PackageManager knows the package, asked with the given flags.
     */
    public static boolean hasPackage(Context context, String packageName, int flags) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // false; any other exception propagates.
            return context.getPackageManager().getPackageInfo(packageName, flags) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
