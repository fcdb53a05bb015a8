/*
 * Tells DiffUtil how two lists of per-app rows differ. A row keeps its identity when the package
 * name matches. Its contents count as unchanged when both button lists have the same length and
 * every pair at the same index passes FloatingSettingsButton.areButtonsEquivalent. DiffUtil reads
 * both sizes first, then calls areItemsTheSame, and calls areContentsTheSame only for rows it
 * judged to be the same item.
 */
package floating.settings

import androidx.recyclerview.widget.DiffUtil

internal class AdapterItemDiffCallback(
    private val mOldList: List<FloatingSettingsAdapterItem>,
    private val mNewList: List<FloatingSettingsAdapterItem>,
) : DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val l = mOldList[oldItemPosition]
        val r = mNewList[newItemPosition]
        return l.buttons.size == r.buttons.size && areButtonListsEqual(
            l.buttons,
            r.buttons
        )
    }

    fun areButtonListsEqual(
        oldButtons: List<FloatingSettingsButton>,
        newButtons: List<FloatingSettingsButton>
    ): Boolean {
        // Handle differently sized button lists.
        if (oldButtons.size != newButtons.size) {
            return false
        }

        // The pairs are built lazily, so all() stops at the first mismatch, and two empty lists
        // give true.
        return (0 until oldButtons.size).asSequence()
            .map {
                return@map Pair(
                    oldButtons[it],
                    newButtons[it]
                )
            }
            .all {
                return@all FloatingSettingsButton.areButtonsEquivalent(
                    it.first,
                    it.second
                )
            }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val l = mOldList[oldItemPosition]
        val r = mNewList[newItemPosition]
        return l.packageName == r.packageName
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }
}
