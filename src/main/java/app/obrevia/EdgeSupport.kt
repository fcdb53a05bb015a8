/*
 * Reports whether the floating-feature edge config holds a non-empty name; any exception during
 * the lookup gives false.
 */
package app.obrevia

import com.samsung.android.feature.SemFloatingFeature

object EdgeSupport {
    /**
     * The value is computed again on every read and is not cached.
     */
    val hasEdgePanel: Boolean
        get() {
            try {
                val edgeName = SemFloatingFeature.getInstance()
                    .getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_EDGE")
                return edgeName != null && !edgeName.isEmpty()
            } catch (e: Exception) {
                return false
            }
        }
}
