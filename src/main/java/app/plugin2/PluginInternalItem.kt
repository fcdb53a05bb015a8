package app.plugin2

/**
 * An INTERNAL plugin: the common item plus what its manifest meta-data declares (GOS features,
 * One UI precondition, enable notice) and the results of the compatibility checks.
 */
open class PluginInternalItem() : PluginCommonItem() {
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

    /** Copies the common and database fields of [item]. */
    constructor(item: PluginCommonItem) : this() {
        name = item.name
        packageName = item.packageName
        installed = item.installed
        enabled = item.enabled
        available = item.available
        pluginIconUrl = item.pluginIconUrl
        availableVersionCode = item.availableVersionCode
        availableVersionName = item.availableVersionName
        availableContentSize = item.availableContentSize
        description = item.description
        sellerName = item.sellerName
        averageRating = item.averageRating
        productId = item.productId
        pluginType = item.pluginType
        installedVersionCode = item.installedVersionCode
        isCompatible = item.isCompatible
        minObreViaVersion = item.minObreViaVersion
        minGosVersion = item.minGosVersion
        mainActivity = item.mainActivity
        market = item.market
        sdkVersionCode = item.sdkVersionCode
    }

    override fun toString(): String {
        return "PluginInternalItem(compulsory=$gosFeaturesUsedCompulsoryCsv, anyOf=$gosFeaturesUsedAnyOfCsv, " +
            "optional=$gosFeaturesUsedOptionalCsv, readOnly=$gosFeaturesUsedReadOnlyCsv, oneUiMinVersion=$oneUiMinVersion, " +
            "featureAvailable=$featureAvailable, temporarilyIncompatible=$temporarilyIncompatible) " + super.toString()
    }
}

/** The internal plugins of a mixed list. */
fun filterInternalItems(items: List<PluginCommonItem>): List<PluginInternalItem> = items.filterIsInstance<PluginInternalItem>()
