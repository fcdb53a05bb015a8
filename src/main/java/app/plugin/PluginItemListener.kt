package app.plugin

import app.plugin2.PluginCommonItem

/**
 * The clicked item may be null, so implementations must handle null.
 */
interface PluginItemListener
{
    /**
     * Called when plugin item clicked.
     *
     * @param pluginItem target plugin item
     */
    fun onItemClicked(pluginItem: PluginCommonItem?)
}
