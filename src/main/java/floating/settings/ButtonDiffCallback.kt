/*
 * Tells DiffUtil how two button lists differ, using eventIdStr as identity and
 * FloatingSettingsButton.areButtonsEquivalent as the content test.
 */
package floating.settings

import androidx.recyclerview.widget.DiffUtil

internal class ButtonDiffCallback(
    private val mOldButtons: List<FloatingSettingsButton>,
    private val mNewButtons: List<FloatingSettingsButton>,
) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldButton = mOldButtons[oldItemPosition]
        val newButton = mNewButtons[newItemPosition]
        return FloatingSettingsButton.areButtonsEquivalent(oldButton, newButton)
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldButton = mOldButtons[oldItemPosition]
        val newButton = mNewButtons[newItemPosition]
        // Two buttons whose eventIdStr is null match each other here, so buttons without an id all
        // count as the same item.
        return oldButton.eventIdStr == newButton.eventIdStr
    }

    override fun getOldListSize(): Int = mOldButtons.size

    override fun getNewListSize(): Int = mNewButtons.size
}
