package app.plugin

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * Base holder of the plugin list rows; the row view is the binding's root.
 */
open class PluginViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
