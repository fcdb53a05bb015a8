/*
 * Shows plugin items in a RecyclerView, one row per item with its icon, app name, version text and
 * an update button that appears only when PluginUtil reports an update. submitPlugins sorts the
 * incoming list and diffs it against the current backing list with PluginDiffCallback. It then
 * replaces the contents and dispatches the computed changes, so only affected rows are notified.
 * Each row's update button carries its item as a tag and sends clicks to the one listener given to
 * the adapter, which can then tell which plugin was tapped.
 */
package app.plugin.ui

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.databinding.UpdateItemBaseBinding
import app.obrevia.CommonUiUtil
import app.obrevia.PluginUtil
import app.obrevia.VersionUtil
import app.plugin.diff.PluginDiffCallback
import app.plugin2.PluginInternalItem


import com.samsung.android.game.obrevia.R

class PluginListAdapter(private val clickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val plugins = ArrayList<PluginInternalItem>()
    /**
     * Every row uses the plugin_versions_item layout and viewType is ignored, so there is a single
     * row kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: UpdateItemBaseBinding = DataBindingUtil.inflate<UpdateItemBaseBinding>(
            LayoutInflater.from(parent.context),
            R.layout.plugin_versions_item, parent, false
        )
        return PluginViewHolder(binding, clickListener)
    }

    override fun getItemCount(): Int {
        return plugins.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates PluginViewHolder.
        val pluginViewHolder: PluginViewHolder = viewHolder as PluginViewHolder
        val item: PluginInternalItem = plugins[position]
        pluginViewHolder.bind(item)
    }

    fun submitPlugins(pluginInternalItems: List<PluginInternalItem>) {
        // sorted() relies on the natural ordering of PluginInternalItem and returns a new list, so
        // the caller's list is left unchanged.
        val updatedPlugins: List<PluginInternalItem> = pluginInternalItems.sorted()
        // The diff is computed here against the old contents, before the clear below empties them.
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(PluginDiffCallback(plugins, updatedPlugins))
        plugins.clear()
        plugins.addAll(updatedPlugins)
        // Dispatching only after the list holds the new items keeps the notifications consistent
        // with what getItemCount and onBindViewHolder then read.
        diffResult.dispatchUpdatesTo(this)
    }

    class PluginViewHolder(
        private val binding: UpdateItemBaseBinding,
        private val clickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(pluginInternalItem: PluginInternalItem) {
            Log.d("ObreVia-PluginAdapter", "InstalledViewHolder $pluginInternalItem")
            val context: Context = binding.root.getContext()
            val pm: PackageManager = context.getPackageManager()
            try {
                val versionApplicationIcon: Drawable = pm.getApplicationIcon(pluginInternalItem.packageName)
                CommonUiUtil.loadIconIntoImageView(context, versionApplicationIcon, binding.iconView)
            } catch (pne: PackageManager.NameNotFoundException) {
                Log.e("ObreVia-PluginAdapter", "InstalledViewHolder $pne", pne)
            }
            val titleView: TextView = binding.titleView
            // withAlpha(255) keeps the colour list's colours but makes them fully opaque.
            titleView.setTextColor(titleView.getTextColors().withAlpha(255))
            val versionView: TextView = binding.versionView
            versionView.setTextColor(versionView.getTextColors().withAlpha(255))
            binding.updateButton.setVisibility(if (PluginUtil.isUpdateAvailable(pluginInternalItem)) View.VISIBLE else View.GONE)
            // The tag under button_plugin_update lets the shared click listener read back this
            // row's item.
            binding.updateButton.setTag(R.id.button_plugin_update, pluginInternalItem)
            binding.updateButton.setOnClickListener(clickListener)
            titleView.setText(PluginUtil.getAppName(context, pluginInternalItem.packageName))
            // The installed version name is passed as the format argument of
            // DAVINCI_GLAB_VERSION_PS.
            versionView.setText(
                context.getString(
                    R.string.DAVINCI_GLAB_VERSION_PS, VersionUtil.getPackageVersionName(
                        context, pluginInternalItem.packageName
                    )
                )
            )
        }
    }
}
