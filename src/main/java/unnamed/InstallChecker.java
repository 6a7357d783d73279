/*
 * Tells whether a package is installed, through one shared instance that calls AppUtils.hasPackage
 * with flags 0.
 */
package unnamed;

import android.content.Context;

public class InstallChecker {
    private static final InstallChecker INSTANCE = new InstallChecker();

    public static InstallChecker getInstance() {
        return INSTANCE;
    }

    public boolean isInstalled(Context context, String packageName) {
        return AppUtils.hasPackage(context, packageName, 0);
    }
}
