package app.plugin.ui

import androidx.lifecycle.g0_2
import androidx.lifecycle.s_2

import app.plugin2.PluginInternalItem

class PluginViewModel : g0_2() {
    private val pluginsLiveData: s_2<List<PluginInternalItem>> = s_2()

    fun getPlugins(): s_2<List<PluginInternalItem>> = pluginsLiveData

    /**
     * Hands over the whole list. Nothing is merged with earlier contents here.
     */
    fun updatePlugins(updatedPluginInternals: List<PluginInternalItem>) {
        pluginsLiveData.j(updatedPluginInternals)
    }
}
