package gos

/**
 * Key names for GOS features: the plugin manifest meta-data keys that list the features a plugin
 * uses, and the key of the global data that lists the features the device's GOS offers.
 */
object GosFeatureMasks {
    /** Features the plugin cannot work without (CSV). */
    val usedKey = "gamelabs_gos_features_used"

    /** Features of which the plugin needs at least one (CSV). */
    val anyOfKey = "gamelabs_gos_features_any_of"

    /** Features the plugin uses when GOS offers them (CSV). */
    val optionalKey = "gamelabs_gos_features_optional"

    /** Features the plugin only reads, so it never asks to set them (CSV). */
    val readOnlyKey = "gamelabs_gos_features_read_only"

    /** Key of the `get_global_data` reply that lists the available features (CSV). */
    val availableKey = "available_features"

    /**
     * Features a plugin uses when its manifest names none. No plugin has such a built-in list,
     * so this is empty.
     */
    fun getPluginFeatures(pkgName: String?): Collection<String> = emptyList()
}
