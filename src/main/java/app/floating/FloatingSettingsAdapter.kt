/*
 * Lists plugin settings as vertical rows, each with a package's main icon and a nested horizontal
 * ButtonsAdapter of that package's buttons. updatePlugins sorts incoming items by appName, diffs
 * them against the current list with AdapterItemDiffCallback and dispatches the changes. On each
 * bind the nested adapter receives the package context, a click handler that turns a tapped button
 * view back into its FloatingSettingsButton and reports it with the row's packageName to
 * PluginActionListener, and the row's buttons. There is one view type, so every row uses
 * PluginViewHolder.
 */
package app.floating

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.obrevia.CommonUiUtil
import app.obrevia.PackageContextCache
import app.plugin.DividerDecoration
import com.samsung.android.game.obrevia.R
import app.databinding.FrameRecyclerBinding
import floating.settings.AdapterItemDiffCallback
import floating.settings.FloatingSettingsAdapterItem
import floating.settings.FloatingSettingsButton

/**
 * With a null listener, button taps are read from the tag but reported nowhere.
 */
internal class FloatingSettingsAdapter(private val listener: PluginActionListener?)
    : RecyclerView.Adapter<FloatingSettingsAdapter.PluginBaseViewHolder>() {


    private val items = mutableListOf<FloatingSettingsAdapterItem>()

    /**
     * Ids are the hash of packageName, so a package keeps its row view across updates.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * Each row builds its own nested adapter, horizontal layout manager and divider once here and
     * reuses them across binds; the divider gets the parent's right-to-left state, and no divider
     * is added if its drawable can't be loaded.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PluginBaseViewHolder {
        val isRtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL
        val binding : FrameRecyclerBinding =
            DataBindingUtil.inflate(LayoutInflater.from(parent.context),
                R.layout.floating_settings_item_main, parent, false)

        binding.buttonsView.adapter = ButtonsAdapter()
        binding.buttonsView.layoutManager = LinearLayoutManager(binding.buttonsView.context, LinearLayoutManager.HORIZONTAL, false)
        ContextCompat.getDrawable(binding.buttonsView.context, R.drawable.floating_settings_listdivider_inner)
            ?.let {
                binding.buttonsView.addItemDecoration(DividerDecoration(binding.buttonsView.context, LinearLayoutManager.HORIZONTAL, it, false, isRtl))
            }
        // Without an item animator, diff updates to the button row apply with no change animation.
        binding.buttonsView.itemAnimator = null
        return FloatingSettingsAdapter.PluginViewHolder(binding, listener)
    }

    abstract class PluginBaseViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        abstract fun bind(settingsItem: FloatingSettingsAdapterItem)
    }

    class PluginViewHolder(private val binding: FrameRecyclerBinding,
                           private val listener: PluginActionListener?) : PluginBaseViewHolder(binding) {

        override fun bind(settingsItem: FloatingSettingsAdapterItem) {
            val context = binding.root.context
            // Reload the icon only when the view shows another package
            if (binding.iconView.tag !is String || binding.iconView.tag != settingsItem.packageName) {
                // The drawable is read from the plugin's own resources through its cached package
                // context; a missing context or any load error leaves drawable null, and the icon
                // is then cleared.
                val drawable: Drawable? = PackageContextCache.getPackageContext(context, settingsItem.packageName)?.let { packageContext ->
                    try {
                        packageContext.resources?.getDrawable(settingsItem.mainIconResId, packageContext.theme)
                    } catch (e: Exception) {
                        Log.e(TAG, "HolderLtr bind " + e)
                        null
                    }
                }
                drawable?.also {
                    CommonUiUtil.loadIconIntoImageView(context, it, binding.iconView)
                } ?: run {
                    binding.iconView.setImageDrawable(null)
                }
            }
            // The tag is written after the check, so the next bind of the same package skips
            // reloading the icon.
            binding.iconView.tag = settingsItem.packageName
            (binding.buttonsView.adapter as? ButtonsAdapter)?.also { adapter ->
                adapter.setContext(PackageContextCache.getPackageContext(context, settingsItem.packageName))
                // A new handler is made on every bind so it captures this item's packageName;
                // because ButtonsAdapter forwards through one shared listener, reused button rows
                // report the package the row shows now.
                adapter.setClickListener { clickedButtonView: View ->
                    (clickedButtonView.tag as? FloatingSettingsButton)?.also {
                        listener?.onButtonClick(settingsItem.packageName, it)
                    }
                }
                adapter.updateButtons(settingsItem.buttons)
            }
            // Dividers are recomputed because the button count of a reused row may have changed.
            binding.buttonsView.invalidateItemDecorations()
        }
    }

    /**
     * Sorting fixes the row order independent of input order; for example items named B and A
     * arrive and are shown as A then B. The diff runs against items before they are replaced.
     */
    fun updatePlugins(pluginSettings: List<FloatingSettingsAdapterItem>) {
        Log.i(TAG, "updatePluginSettings " + pluginSettings.size)
        val sortedPlugins = pluginSettings.sortedBy { it.appName }
        val diffResult = DiffUtil.calculateDiff(AdapterItemDiffCallback(items, sortedPlugins))
        items.clear()
        items.addAll(sortedPlugins)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size
    override fun getItemId(position: Int): Long = items[position].packageName.hashCode().toLong()
    /**
     * Every row is a PluginViewHolder, so the type is always 0.
     */
    override fun getItemViewType(position: Int): Int = 0

    override fun onBindViewHolder(holder: PluginBaseViewHolder, position: Int) {
        holder.bind(items[position])
    }

    companion object {
        private const val TAG = "ObreVia-FloatingSettingsAdapter"
    }

    /**
     * Told which package's row and which button were tapped.
     */
    interface PluginActionListener {
        fun onButtonClick(packageName: String, button: FloatingSettingsButton)
    }
}
