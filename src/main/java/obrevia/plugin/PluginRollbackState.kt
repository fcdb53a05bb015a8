package obrevia.plugin

import android.util.Log

/**
 * Holds the rollback enable/disable state for game-mode features.
 *
 * Starts with all features enabled (meaning no rollback/revert needed).
 * Call [setEnabled] with `false` for features that need to be reverted.
 *
 * Example:
 * ```
 * val rollback = PluginRollbackState()
 * rollback.setEnabled(false, PluginRollbackState.FEATURE_GFI)
 * ```
 */
class PluginRollbackState {

    /**
     * These values are also used as JSON keys in the GOS revert requests, so changing one changes
     * what is sent.
     */
    companion object {
        const val FEATURE_GFI = "gfi"
        const val FEATURE_CLEAR_BG_PROCESS = "clear_bg_process"
        const val FEATURE_SIOP_MODE = "siop_mode"
        const val FEATURE_DFS = "dfs"
        const val FEATURE_RESOLUTION = "resolution"

        /** Features whose rollback state can be tracked. */
        val features: Array<String> = arrayOf(
            FEATURE_GFI,
            FEATURE_CLEAR_BG_PROCESS,
            FEATURE_SIOP_MODE,
            FEATURE_DFS,
            FEATURE_RESOLUTION,
        )
    }

    /**
     * Only features passed to setEnabled appear here. A missing key reads as enabled, so a fresh
     * instance reports no rollback items.
     */
    private val rollbackFlags: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Enables or disables a rollback item for a feature.
     *
     * If enabled is `true` , no rollback/revert on [feature] expected.
     *
     * @param enabled `true` for enabling the feature, `false` for disabling (rollback will be triggered).
     * @param feature the feature key (e.g. [FEATURE_GFI], [FEATURE_CLEAR_BG_PROCESS], etc.)
     */
    fun setEnabled( enabled:Boolean, feature: String) {
        // Names not in [features] are silently ignored, so they can never become rollback items.
        if (isSupported(feature)) {
            rollbackFlags[feature] = enabled
        }
    }

    /**
     * Checks if the rollback item for the given feature is enabled.
     *
     * At initialization state all features is enabled this that would mean no revert expected.
     *
     * Disabled state would mean possible rollback.
     *
     * @param feature the feature key to check.
     *
     * @return `true` if feature is enabled or not tracked (no rollback needed),
     * `false` if revert is needed.
     */
    fun isEnabled(feature: String) = rollbackFlags.getOrDefault(feature, true )

    /**
     * Returns the list of features that need to be reverted or not enabled.
     *
     * @return items needs to be reverted or not enabled.
     */
    val rollbackItems: List<String>
         get() {
            // Only keys explicitly set to false are returned, in the order they were first set.
            // mutableMapOf keeps insertion order. The list is rebuilt and logged on every read,
            // including through hasRollbackItems.
            val itemsToRevert = rollbackFlags.filterValues{ !it }
             itemsToRevert.forEach {
                 Log.d("ObreVia-PluginsGetter", "getRollbackItems: ${it.key}: ${it.value}")
             }
             return itemsToRevert.keys.toList()
        }

    /**
     * Returns true if any items recieved a rollback item state or  not enabled.
     */
     val hasRollbackItems: Boolean get() = rollbackItems.isNotEmpty()

    /**
     * Returns true if this feature trying to be tracked is valid or not.
     */
    fun isSupported(feature: String) = features.contains(feature)

    /**
     * Convenience: returns true if background process cleanup needs to happen,
     * i.e. [FEATURE_CLEAR_BG_PROCESS] is disabled.
     */
    val needsBgCleanup: Boolean get() = !isEnabled(FEATURE_CLEAR_BG_PROCESS)

    /**
     * Convenience: returns true if GFI needs to be reverted,
     * i.e. [FEATURE_GFI] is disabled.
     */
    val needsGfiRevert: Boolean get() = !isEnabled(FEATURE_GFI)
}
