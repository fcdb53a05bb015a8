package app.floating

import android.content.Context
import android.graphics.Point
import android.util.Log
import app.plugin2.PluginCommonItem
import floating.settings.FloatingSettings
import floating.settings.FloatingSettingsAdapterItem
import obrevia.plugin.PluginsGetter2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FloatingSettingsView(context: Context) : BaseFloatingView(context) {

    private val pluginPackages = mutableListOf<PluginCommonItem>()
    private val settingsList = mutableListOf<FloatingSettingsAdapterItem>()

    /**
     * Returns a fresh Point at (0, 0) on every call.
     */
    val pointSupplier: () -> Point = { Point() }

    fun hidePluginListInternal(hide: Boolean, isRtl: Boolean = false) {
    }

    fun updatePlugins(context: Context) {
        // pluginPackages is cleared and refilled on the IO dispatcher. It keeps only items with
        // status 1, mode 1 and isActive set.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                pluginPackages.clear()
                pluginPackages.addAll(
                    PluginsGetter2(
                        context
                    ).getPluginItems().filter {
                            item -> item.status == 1
                        && item.isActive && item.mode == 1
                    })
            }
        }
    }

    fun updateSettings(map: Map<String, FloatingSettings>?) {
        Log.i("ObreVia-FloatingSettingsView", "updateSettings")
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                val updatedList = mutableListOf<FloatingSettingsAdapterItem>()
                map?.also {
                    // Locks the map itself, so writers must lock the same map for this iteration
                    // to see a consistent state.
                    synchronized(it) {
                        it.forEach {
                            updatedList.add(FloatingSettingsAdapterItem(
                                it.key,
                                getAppName2(context, it.key),
                                it.value.mainIconResId,
                                da.b_2.M(it.value.buttons)
                            ))
                        }
                    }
                }

                // The list is built under the map lock and copied in only afterwards, so
                // settingsList never changes while that lock is held.
                settingsList.clear()
                settingsList.addAll(updatedList)

                Log.i("ObreVia-FloatingSettingsView", "updateSettings end $updatedList")
            }
        }
    }

    class RefreshCallback(settingsView: FloatingSettingsView) {

        /**
         * isRtl takes its default of false here.
         */
        val refresh: () -> Unit = {
            settingsView.hidePluginListInternal(true)
        }
    }
}
