/*
 * Holds the plugin list in LiveData for observers of getPlugins; updatePlugins sets value
 * directly, so it must be called on the main thread.
 */
package app.plugin.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.plugin2.PluginInternalItem

class PluginViewModel : ViewModel() {
    private val pluginsLiveData: MutableLiveData<List<PluginInternalItem>> = MutableLiveData()

    fun getPlugins(): MutableLiveData<List<PluginInternalItem>> = pluginsLiveData

    fun updatePlugins(updatedPluginInternals: List<PluginInternalItem>) {
        pluginsLiveData.value = updatedPluginInternals
    }
}
