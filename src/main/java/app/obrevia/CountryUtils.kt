/*
 * Returns the two-letter country code, or "KR" when FeatureFlags.IS_USC_USA is set.
 */
package app.obrevia

import android.os.SemSystemProperties

object CountryUtils {
    fun getCountryIso2(): String {
        return if (FeatureFlags.IS_USC_USA) "KR" else SemSystemProperties.getCountryIso()
    }
}
