package app.obrevia

/** GOS feature names kept as CSV in the prefs. */
object FeatureUtils {
    /** "dfs, gfi," gives {dfs, gfi}; null for a null CSV. */
    @JvmStatic
    fun parseFeatures(csv: String?): Set<String>? =
        csv?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
}
