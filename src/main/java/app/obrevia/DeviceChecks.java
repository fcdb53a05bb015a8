/*
 * Static device checks read from Build fields, secure settings and Samsung system properties.
 * isCompatDevice joins two substring tests on Build.DEVICE. isImmersiveModeEnabled reads a secure
 * setting, and isTestDevice is hard-coded to false.
 */
package app.obrevia;

import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.provider.Settings;

public final class DeviceChecks {
    public static final Integer defaultImmersiveValue = 0;

    public static boolean isKnownDevice() {
        String myDevice = android.os.Build.DEVICE;
        // These are substring matches, so any device codename containing one of these strings
        // counts, not only exact names.
        return myDevice.contains("dream") || myDevice.contains("SC-03J") ||
                myDevice.contains("SC-02J") || myDevice.contains("SCV36") || myDevice.contains("SCV35");
    }

    public static boolean isGreatDevice() {
        String myDevice = android.os.Build.DEVICE;
        return myDevice.contains("great");
    }

    public static boolean isCompatDevice() {
        return isKnownDevice() || isGreatDevice();
    }

    public static Boolean isImmersiveModeEnabled(Context context) {

        // getInt returns an int, so the Integer default is unboxed and compared by value; any
        // stored value other than 0, negative ones included, means enabled, and a missing setting
        // reads as 0.
        return Settings.Secure.getInt(context.getContentResolver(), "game_immersive_mode", defaultImmersiveValue) != defaultImmersiveValue;
    }

    public static boolean isEngBuild() {
        return "eng".equals(Build.TYPE);
    }

    public static boolean isTestDevice() {
        return false;
    }

    public static String getSystemProperty(String name, String defValue) {
        return SemSystemProperties.get(name, defValue);
    }


}
