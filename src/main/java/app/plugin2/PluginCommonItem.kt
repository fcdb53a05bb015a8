package app.plugin2

import java.util.Comparator

/**
 * Plugin item that extends the database item with compatibility, version and market information.
 */
open class PluginCommonItem (
  var installedVersionCode: Int = 0,
  var isCompatible: Boolean = false,
  var minObreViaVersion:String? = null,
  var minGosVersion:String? = null,
  var mainActivity:String? = null,
  var market:Int = 0,
  var sdkVersionCode:Int = 0,
) : PluginDbItem(), Comparable<PluginCommonItem> {
  // <this> indicates the PluginItem which is to be placed on (compare-)position 0.
  // If the first check already decides, checking further aspects ist skipped.
  override fun compareTo(other: PluginCommonItem): Int {
    // Key 1: installed and compatible maps to -1, otherwise 1, so those items sort first. Key 2:
    // available but not installed sorts next. Key 3: ties are ordered by name. An installed,
    // compatible "Z" therefore comes before an available "A".
    return Comparator.comparingInt<PluginCommonItem> { plugin: PluginCommonItem ->
      if (plugin.isCompatible && plugin.installed == 1) -1 else 1
    } // installed, compatible
      .thenComparing { plugin: PluginCommonItem ->
        if (plugin.available == 1 && plugin.installed == 0) -1 else 1
      } // available, not installed
      .thenComparing { plugin: PluginCommonItem -> plugin.name } // by name
      .compare(this, other)
  }

  /** Creates an item from a PluginDbItem read from the database, copying its fields.
   *
   * @param pluginDbItem
   */
  constructor(pluginDbItem: PluginDbItem):this()  {
    // Only the database fields are copied. The compatibility, version and market fields keep their
    // constructor defaults.
    name = pluginDbItem.name
    packageName = pluginDbItem.packageName
    installed = pluginDbItem.installed
    enabled = pluginDbItem.enabled
    available = pluginDbItem.available
    pluginIconUrl = pluginDbItem.pluginIconUrl
    availableVersionCode = pluginDbItem.availableVersionCode
    availableVersionName = pluginDbItem.availableVersionName
    availableContentSize = pluginDbItem.availableContentSize
    description = pluginDbItem.description
    sellerName = pluginDbItem.sellerName
    averageRating = pluginDbItem.averageRating
    productId = pluginDbItem.productId
    pluginType = pluginDbItem.pluginType
  }

  override fun toString(): String {
    return "PluginCommonItem(installedVersionCode=$installedVersionCode, isCompatible=$isCompatible, minObreViaVersion=$minObreViaVersion, minGosVersion=$minGosVersion, mainActivity=$mainActivity, market=$market, sdkVersionCode=$sdkVersionCode) " + super.toString()
  }
}
