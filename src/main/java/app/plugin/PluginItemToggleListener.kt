package app.plugin

import app.plugin2.PluginCommonItem

/**
 * Implementations receive the toggled item and its new checked state.
 */
interface PluginItemToggleListener
{
	/**
	 * Called when plugin item toggled. (checked or unchecked)
	 *
	 * @param pluginItem target plugin item
	 * @param checked is checked
	 */
	fun onItemToggled(pluginItem: PluginCommonItem, checked: Boolean)
}
