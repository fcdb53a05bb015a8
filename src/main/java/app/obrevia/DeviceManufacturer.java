/*
 * Reports whether Build.MANUFACTURER, read once when the class loads, is exactly lowercase
 * "samsung".
 */
package app.obrevia;

import android.os.Build;

public class DeviceManufacturer {
    public static final String manufacturer = Build.MANUFACTURER;

    public static final boolean isSamsungDevice() {
        return manufacturer != null && manufacturer.equals("samsung");
    }
}
