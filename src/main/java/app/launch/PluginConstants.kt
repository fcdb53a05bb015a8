/*
 * Holds plugin constants shared across the app. Each enum maps to the value stored in the
 * database, and the nested objects are reached through @JvmStatic and @JvmField, so Java callers
 * use them without Companion or INSTANCE.
 */
package app.launch

/**
 * Plugin constants: the stored enabled state, the plugin categories, the prefs key format of the
 * per-package update cache, and the plugin package sets that get a fake lifecycle on restart.
 */
object PluginConstants {

    /** Stored as the ordinal in plugin_isEnabled: DISABLED = 0, ENABLED = 1. */
    enum class PluginEnabledState { DISABLED, ENABLED }

    /** Stored as [value] in plugin_type. */
    enum class Category(val value: String) {
        INTERNAL("internal"),
        OPEN("open");

        companion object {
            /**
             * Matches the stored string exactly, so "open" gives OPEN, while "Open", an unknown
             * name or null gives null.
             */
            @JvmStatic
            fun fromTypeName(typeName: String?): Category? = values().firstOrNull { it.value == typeName }
        }
    }

    object PrefKeyBuilder {
        /**
         * E.g. build("cache", "a.b") gives "cache_a.b".
         */
        @JvmStatic
        fun build(prefix: String, pkgName: String): String = prefix + "_" + pkgName
    }

    /** Plugin packages restarted with stop/start or pause/resume when the floating panel or a notification changes. */
    object Packages {
        @JvmField
        val PLUGIN_PKG_FOR_FAKE_STOP_START: Set<String> = emptySet()

        @JvmField
        val PLUGIN_PKG_FOR_FAKE_PAUSE_RESUME: Set<String> = emptySet()
    }

    /** Plugins whose store page is the beta store's. */
    @JvmField
    val betaStorePackages: Set<String> = emptySet()
}
