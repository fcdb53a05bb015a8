/*
 * Static helpers that gather device values and read or write per-plugin update data in
 * ObreViaPrefs. The device values are ABI bitness, SIM country and network codes, sales code,
 * model, SDK level and boot time. Per-plugin keys come from PluginConstants.PrefKeyBuilder.build
 * with a field name and a package name. cacheUpdateInfo writes the same LATEST_VERSION_CODE,
 * LATEST_VERSION_NAME, PRODUCT_ID and CONTENT_SIZE keys the getters read, so each getter returns
 * its default until that call has run for the package. isUpdateAvailable compares the cached
 * version code with an installed one.
 */
package app.obrevia;

import android.content.Context;
import android.os.Build;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.launch.PluginConstants;

public class NetworkApiUtil {
    /**
     * A device listing any 64-bit ABI reports "64" even if it also supports 32-bit ones; "ex"
     * comes back only when both lists are empty.
     */
    public static String getAbiBitness() {
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0)
            return "64";
        else if (Build.SUPPORTED_32_BIT_ABIS.length > 0)
            return "32";
        else
            return "ex";
    }

    public static boolean isUpdateAvailable(String pkgName, long pluginLongVersion, ObreViaPrefs obreViaPrefs) {
        // False when either argument is null; a missing or unparseable cached code reads as 0, so
        // it never exceeds a non-negative installed version.
        return obreViaPrefs != null && pkgName != null && parseLatestVersionCode(pkgName, obreViaPrefs) > pluginLongVersion;
    }

    public static long parseLatestVersionCode(String pkgName, ObreViaPrefs obreViaPrefs) {
        String versionCodeKey = PluginConstants.PrefKeyBuilder.build("LATEST_VERSION_CODE", pkgName);
        try {
            // The code is stored as text, so a value such as "12a" fails parsing, is logged and
            // yields 0.
            return Long.parseLong(obreViaPrefs.getString(versionCodeKey, "0"));
        } catch (NumberFormatException numberFormatException) {
            Log.e("ObreVia-NetworkApiUtil:", "isUpdateAvailable ", numberFormatException);

            return 0L;
        }
    }

    public static String getMcc(Context applicationContext) {
        if (applicationContext == null) {
            Log.e("ObreVia-NetworkApiUtil:", "getMcc: applicationContext is null!");
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = "";
            if (tm != null) {
                // getSimOperator returns the MCC followed by the MNC, so "310260" gives "310"; a
                // string of three characters or fewer, or no telephony service, yields "".
                networkOperator = tm.getSimOperator();
                if (networkOperator != null && networkOperator.length() > 3)
                    return networkOperator.substring(0, 3);
            }
        } catch (Exception e) {
            Log.e("ObreVia-NetworkApiUtil:", "getMcc", e);
        }
        return "";

    }

    public static String getMnc(Context applicationContext) {
        if (applicationContext == null) {
            Log.e("ObreVia-NetworkApiUtil:", "getMnc: applicationContext is null!");
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = "";
            if (tm != null) {
                // Everything after the three-digit MCC: "310260" gives "260" and "45005" gives
                // "05".
                networkOperator = tm.getSimOperator();
                if (networkOperator != null && networkOperator.length() > 3)
                    return networkOperator.substring(3);
            }

        } catch (Exception e) {
            Log.e("ObreVia-NetworkApiUtil:", "getMnc", e);
        }
        return "";
    }

    public static String getSalesCode() {
        String tempSalesCode = SemSystemProperties.getSalesCode();
        // A null or empty sales code becomes "NONE", so callers never receive an empty value.
        if (tempSalesCode == null || tempSalesCode.isEmpty())
            tempSalesCode = "NONE";
        return tempSalesCode;
    }

    public static String getDeviceId(Context context, String deviceId) {
        // A caller-supplied id wins; only a null or empty one falls back to the secure ANDROID_ID
        // setting.
        if (deviceId == null || deviceId.isEmpty())
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    public static String getDeviceModel() {
        // replaceFirst removes only the first "SAMSUNG-", wherever it occurs, so
        // "SAMSUNG-SM-G950U" becomes "SM-G950U".
        return android.os.Build.MODEL.replaceFirst("SAMSUNG-", "");
    }

    public static String getSandboxFlag() {
        // isSandboxMode is hard-coded to false, so this returns "0".
        return isSandboxMode() ? "1" : "0";
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static boolean isSandboxMode() {
        return false;
    }

    public static String getContentSize(ObreViaPrefs obreViaPrefs, String pkgName) {
        // A missing prefs object, a null package and an absent stored value all give the same
        // "1048576" default.
        if (obreViaPrefs == null || pkgName == null)
            return "1048576";
        String contentSizeKey = PluginConstants.PrefKeyBuilder.build("CONTENT_SIZE", pkgName);
        return obreViaPrefs.getString(contentSizeKey, "1048576");
    }

    public static String getProductId(ObreViaPrefs obreViaPrefs, String pkgName) {
        if (obreViaPrefs == null || pkgName == null)
            return "0";
        String productIdKey = PluginConstants.PrefKeyBuilder.build("PRODUCT_ID", pkgName);
        return obreViaPrefs.getString(productIdKey, "0");
    }

    public static void cacheUpdateInfo(String pkgName, ObreViaPrefs obreViaPrefs, String latestVersionCode, String latestVersionName, String productId, String contentSize) {
        if (obreViaPrefs != null && pkgName != null) {
            String latestVersionCodeKey = PluginConstants.PrefKeyBuilder.build("LATEST_VERSION_CODE", pkgName);
            String productIdKey = PluginConstants.PrefKeyBuilder.build("PRODUCT_ID", pkgName);
            String latestVersionNameKey = PluginConstants.PrefKeyBuilder.build("LATEST_VERSION_NAME", pkgName);
            String contentSizeKey = PluginConstants.PrefKeyBuilder.build("CONTENT_SIZE", pkgName);
            String lastUpdateCheckKey = PluginConstants.PrefKeyBuilder.build("LAST_UPDATE_CHECK", pkgName);
            // Nothing is written when prefs or pkgName is null; otherwise all five writes go
            // through apply, and the check time is the wall-clock time of this call.
            obreViaPrefs.putLong(lastUpdateCheckKey, System.currentTimeMillis());
            obreViaPrefs.putString(latestVersionCodeKey, latestVersionCode);
            obreViaPrefs.putString(productIdKey, productId);
            obreViaPrefs.putString(latestVersionNameKey, latestVersionName);
            obreViaPrefs.putString(contentSizeKey, contentSize);
        }
    }

    public static String getLatestVersionCodeText(ObreViaPrefs obreViaPrefs, String pkgName) {
        if (obreViaPrefs == null || pkgName == null)
            return "0";
        String versionCodeKey = PluginConstants.PrefKeyBuilder.build("LATEST_VERSION_CODE", pkgName);
        return obreViaPrefs.getString(versionCodeKey, "0");
    }

    public static String getLatestVersionName(ObreViaPrefs obreViaPrefs, String pkgName) {
        if (obreViaPrefs == null || pkgName == null)
            return "0";
        String versionNameKey = PluginConstants.PrefKeyBuilder.build("LATEST_VERSION_NAME", pkgName);
        return obreViaPrefs.getString(versionNameKey, "0");
    }

    /**
     * The store's extuk parameter carries the OAID; "" when there is none.
     */
    public static String getExtuk(Context context, String oaid) {
        return oaid == null ? "" : oaid;
    }

    public static String getBootTimeString() {
        return Long.toString(getBootTimeMillis());
    }

    public static long getBootTimeMillis() {
        // Wall-clock now minus time since boot estimates when the device booted: now at 1,000,000
        // ms with 400,000 ms elapsed gives 600,000; the result moves if the wall clock is changed.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
