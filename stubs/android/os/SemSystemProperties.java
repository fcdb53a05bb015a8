// Stand-in for Samsung's platform class android.os.SemSystemProperties (not on any registry):
// reads the device's system properties (Robolectric: ShadowSystemProperties) through the
// framework's SystemProperties. Only the members the app calls.
package android.os;

public class SemSystemProperties {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /** The device's sales code (CSC). */
    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code", "");
    }

    /** The device's country, ISO 3166 alpha-2. */
    public static String getCountryIso() {
        return SystemProperties.get("ro.csc.countryiso_code", "");
    }
}
