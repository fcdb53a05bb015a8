/*
 * Classifies which store installed a package from the installer name PackageManager reports;
 * getInstallSource applies it to the app's own package.
 */
package app.obrevia;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallSourceResolver {
    public enum InstallSource {
        GOOGLE_PLAY, SAMSUNG_APPS, SMART_SWITCH, AMAZON, OTHER;

        public boolean isSamsungSource() {
            return this == SMART_SWITCH || this == SAMSUNG_APPS;
        }
    }

    public static InstallSource resolveInstallSource(PackageManager pm, String packageName) {
        InstallSource result = InstallSource.GOOGLE_PLAY;
        // Checks run in order: a null installer gives OTHER, a name containing amazon wins over
        // one containing samsung, the exact Smart Switch package gives SMART_SWITCH, and any other
        // installer counts as GOOGLE_PLAY.
        String installerPkg = pm.getInstallerPackageName(packageName);
        if (installerPkg == null) {
            result = InstallSource.OTHER;
        } else if (installerPkg.contains("amazon")) {
            result = InstallSource.AMAZON;
        } else if (installerPkg.contains("samsung")) {
            result = InstallSource.SAMSUNG_APPS;
        } else if (installerPkg.equals("com.sec.android.easyMover")) {
            result = InstallSource.SMART_SWITCH;
        }
        return result;
    }

    public static InstallSource getInstallSource(Context context) {
        return resolveInstallSource(context.getPackageManager(), "com.samsung.android.game.obrevia");
    }
}
