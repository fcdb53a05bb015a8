/*
 * Extends the common plugin item with the fields read from an INTERNAL plugin's manifest meta-data
 * and the state the compatibility checks leave, all kept as mutable properties set after
 * construction.
 */
package app.plugin2

/**
 * An INTERNAL plugin: the common item plus what its manifest meta-data declares (GOS features,
 * One UI precondition, enable notice) and the results of the compatibility checks.
 */
open class PluginInternalItem : PluginCommonItem {
    /**
     * The four GOS feature lists stay raw CSV text, one per kind of use, and start empty.
     */
    var gosFeaturesUsedCompulsoryCsv: String = ""
    var gosFeaturesUsedAnyOfCsv: String = ""
    var gosFeaturesUsedOptionalCsv: String = ""
    var gosFeaturesUsedReadOnlyCsv: String = ""
    var oneUiMinVersion: String? = null
    var featureAvailable: Int = 0
    var enableNoticeResId: Int = 0
    var usedFeatureList: MutableList<String> = mutableListOf()
    var restartRequiredForFloatingAndNoti: Boolean = true
    var temporarilyIncompatible: Boolean = false
    /** Every listed plugin is turned on by its switch. */
    var turnOnRequired: Boolean = true

    constructor() : super()

    /** Copies the common and database fields of [item]; the database ones through PluginCommonItem's. */
    constructor(item: PluginCommonItem) : super(item) {
        // These seven fields are copied one by one after super(item); the meta-data fields above
        // keep their defaults, so a converted item starts with empty CSVs and a null
        // oneUiMinVersion.
        installedVersionCode = item.installedVersionCode
        isCompatible = item.isCompatible
        minObreViaVersion = item.minObreViaVersion
        minGosVersion = item.minGosVersion
        mainActivity = item.mainActivity
        market = item.market
        sdkVersionCode = item.sdkVersionCode
    }

    override fun toString(): String {
        // Prints this class's fields first, then appends the common item's own text.
        return "PluginInternalItem(compulsory=$gosFeaturesUsedCompulsoryCsv, anyOf=$gosFeaturesUsedAnyOfCsv, " +
            "optional=$gosFeaturesUsedOptionalCsv, readOnly=$gosFeaturesUsedReadOnlyCsv, oneUiMinVersion=$oneUiMinVersion, " +
            "featureAvailable=$featureAvailable, temporarilyIncompatible=$temporarilyIncompatible) " + super.toString()
    }
}

/** The internal plugins of a mixed list. */
fun filterInternalItems(items: List<PluginCommonItem>): List<PluginInternalItem> = items.filterIsInstance<PluginInternalItem>()
