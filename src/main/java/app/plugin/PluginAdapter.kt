/*
 * Shows plugin items in a RecyclerView, creating an InternalPluginsHolder for each row and binding
 * only PluginInternalItem entries. The rows live in items and are replaced through updateList,
 * which sorts the new list, diffs it against the old one and dispatches the changes. When a holder
 * reports a toggled item, itemListener stores its enabled state through PluginDatabaseHelper,
 * updates the matching row, then passes the internal items to PluginFeatureAccess.
 */
package app.plugin

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.launch.PluginConstants
import app.databinding.SwitchItemBaseBinding
import app.plugin.diff.PluginDiffCallback
import app.plugin2.PluginCommonItem
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginInternalItem
import app.plugin2.filterInternalItems
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.ui.main.ToggleInterceptorSwitch
import obrevia.plugin.PluginFeatureAccess
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import java.util.Collections
import java.util.stream.Collectors

class PluginAdapter(
    private val context: Context,
    private val clickListener: View.OnClickListener,
    private val checkedInterceptor: ToggleInterceptorSwitch.CheckedChangeInterceptor,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) : RecyclerView.Adapter<PluginViewHolder>() {

    /**
     * Current rows in sorted order; replaced wholesale by updateList.
     */
    private val items: MutableList<PluginCommonItem> = ArrayList()

    private val pluginManager = PluginDatabaseHelper.getInstance(context.applicationContext)

    /**
     * Order matters: the database write comes first, then the list update, so applyCommonItems
     * reads items that already hold the new enabled state.
     */
    private val itemListener : PluginItemListener = object : PluginItemListener {
        override fun onItemClicked(item: PluginCommonItem?) {
            if(item == null) return

            pluginManager.setPluginEnabled(item.packageName, item.enabled)
            updateItem(item)

            PluginFeatureAccess.applyCommonItems(context.applicationContext, filterInternalItems(items))
        }
    }

    /**
     * Every view type gets the same layout and holder; the cast requires that layout to produce a
     * SwitchItemBaseBinding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PluginViewHolder {
        val binding: ViewDataBinding =
            DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_list_item_tds, parent, false)
        return InternalPluginsHolder(
            binding as SwitchItemBaseBinding,
            itemListener,
            clickListener,
            checkedInterceptor,
            coroutineScope,
            ioDispatcher
        )
    }

    override fun onBindViewHolder(holder: PluginViewHolder, position: Int) {
        Log.d(TAG, "onBindViewHolder: $position")
        val item = items[position]
        // Rows that are not PluginInternalItem stay unbound.
        if (holder is InternalPluginsHolder && item is PluginInternalItem) {
            holder.bind(item)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The reported type depends on the item class, but onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is PluginInternalItem) {
            PluginConstants.Category.INTERNAL.ordinal
        } else {
            PluginConstants.Category.OPEN.ordinal
        }
    }

    fun updateList(list: List<PluginCommonItem>) {
        val packageList = list.map { it.packageName }
        Log.i(TAG, "updateList ${packageList.joinToString()}")
        // Sorts the caller's list in place, so it must be mutable and its elements comparable.
        Collections.sort(list)
        val result = DiffUtil.calculateDiff(PluginDiffCallback(items, list))
        // Old rows whose position changes are also marked changed before the swap; a removed row
        // maps to NO_POSITION and is marked as well.
        items.forEachIndexed { index, _ ->
            if (result.convertOldPositionToNew(index) != index) {
                notifyItemChanged(index)
            }
        }
        // items is replaced before dispatchUpdatesTo, so rebinding triggered by the dispatch reads
        // the new rows.
        items.clear()
        items.addAll(list)
        result.dispatchUpdatesTo(this)
    }

    fun updateItem(updatedItem: PluginCommonItem) {
        // The copy is shallow: newList[index] is the same object as in items. An unknown package
        // name leaves the list untouched.
        val newList = ArrayList(items)
        val index = newList.stream().map { obj: PluginCommonItem -> obj.packageName }
            .collect(Collectors.toList()).indexOf(updatedItem.packageName)
        if (index != -1) {
            newList[index].enabled = updatedItem.enabled
            updateList(newList)
        }
    }

    companion object {
        private const val TAG = "ObreVia-PluginAdapter"
    }
}
