package app.plugin

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import app.obrevia.VersionUtil
import app.plugin2.PluginCommonItem
import app.plugin2.PluginInternalItem
import obrevia.plugin.PluginCatalogue

object AdapterUtil
{
	enum class CompatibilityStatus
	{
		COMPATIBLE,
		UNAVAILABLE_IN_STORE,
		MARKET_INCOMPATIBLE,
		OBREVIA_INCOMPATIBLE,
		GOS_INCOMPATIBLE,
		FEATURE_UNAVAILABLE,
		UNDEFINED_ERROR
	}

	/**
	 * Get compatibility with various factors like store/market/ObreVia/GameOS.
	 */
	fun getPluginStatus(pluginItem: PluginCommonItem, packageManager: PackageManager): AdapterUtil.CompatibilityStatus
	{
		// The first failing check decides the status
		return when
		{
			// Being available wins outright. Otherwise the earliest failing check in this order
			// names the status, so reordering changes the result. If every check passes, the
			// result is UNDEFINED_ERROR.
			PluginCatalogue.isPluginAvailable(pluginItem, packageManager) -> CompatibilityStatus.COMPATIBLE
			!PluginCatalogue.isAvailableInStore(pluginItem) -> CompatibilityStatus.UNAVAILABLE_IN_STORE
			!PluginCatalogue.isFromSamsungSource(pluginItem) -> CompatibilityStatus.MARKET_INCOMPATIBLE
			!PluginCatalogue.isCompatibleWithObreVia(pluginItem, packageManager) -> CompatibilityStatus.OBREVIA_INCOMPATIBLE
			!PluginCatalogue.isCompatibleWithGameOs(pluginItem, packageManager) -> CompatibilityStatus.GOS_INCOMPATIBLE
			!PluginCatalogue.hasAvailableFeatures(pluginItem) -> CompatibilityStatus.FEATURE_UNAVAILABLE
			else -> CompatibilityStatus.UNDEFINED_ERROR
		}
	}

	/**
	 * Check if the plugin should have a flag label.
	 *
	 * @return True if it should show a flag label
	 */
	fun hasPluginFlag(pluginItem: PluginCommonItem): Boolean
	{
		var hasPluginFlag = false

		if (pluginItem is PluginInternalItem)
		{
			// A non-zero notice resource id means a flag label. Items that are not
			// PluginInternalItem never get one.
			hasPluginFlag = pluginItem.enableNoticeResId != 0
		}

		return hasPluginFlag
	}

	/**
	 * Check if the plugin should have an update badge.
	 *
	 * @return True if it should show an update badge
	 */
	fun shouldShowUpdateBadge(context: Context, pluginItem: PluginCommonItem): Boolean
	{
		var hasUpdate = false

		try
		{
			// Check to see whether the plugin needs an update
			if (pluginItem.availableVersionCode != null)
			{
				// The badge shows only when the installed version code is lower than the available
				// one. A NumberFormatException from toLong is caught below and leaves the badge
				// off.
				hasUpdate = VersionUtil.getPackageVersionCode(context, pluginItem.getPackageName()) < (pluginItem.availableVersionCode?.toLong() ?: 0L)
			}
		}
		catch (e: NumberFormatException)
		{
			Log.e("ObreVia-AdapterUtil", "shouldShowUpdateBadge " + e)
		}

		return hasUpdate
	}
}
