/*
 * Feeds DiffUtil two snapshots of plugin items so that a list adapter updates only the rows that
 * changed.
 */
package app.plugin.diff

import androidx.recyclerview.widget.DiffUtil
import app.plugin2.PluginCommonItem

/**
 * Compares two plugin lists: the same item is the same package; its contents are the same while
 * its state and versions are equal.
 */
class PluginDiffCallback(
    private val oldList: List<PluginCommonItem>,
    private val newList: List<PluginCommonItem>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Identity is the package name, so an item whose package changed position is reported as a
     * move, not a removal and an insertion.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].packageName == newList[newItemPosition].packageName

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val l = oldList[oldItemPosition]
        val r = newList[newItemPosition]
        // Only these five fields count, so a change in another field, such as name, does not mark
        // the row as changed.
        return l.enabled == r.enabled && l.installed == r.installed && l.available == r.available
                && l.installedVersionCode == r.installedVersionCode
                && l.availableVersionCode == r.availableVersionCode
    }
}
