/*
 * Row model for one app, whose packageName serves as the row identity when diffing.
 */
package floating.settings

internal data class FloatingSettingsAdapterItem(
    val packageName: String,
    val appName: String,
    val mainIconResId: Int,
    val buttons: List<FloatingSettingsButton>,
)
