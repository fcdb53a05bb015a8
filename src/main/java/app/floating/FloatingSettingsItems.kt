/*
 * Holds the two fixed rows, for the app's own package, that FloatingSettingsView adds to the
 * plugin list: one with a hide button, and one that adds a warning button.
 */
package app.floating

import com.samsung.android.game.obrevia.R
import floating.settings.FloatingSettingsAdapterItem
import floating.settings.FloatingSettingsButton

internal object FloatingSettingsItems {
    /**
     * buttonType 0 selects ButtonsAdapter's icon-only layout, and these eventIdStr values are the
     * ones FloatingSettingsView checks to handle the taps itself.
     */
    val hideSettings = FloatingSettingsAdapterItem(
        packageName = "com.samsung.android.game.obrevia",
        appName = " ",
        mainIconResId = R.drawable.game_plugins_floating,
        buttons = listOf(
            FloatingSettingsButton(
                eventIdStr = "gameplugins_floating_hide",
                buttonType = 0,
                imageResId = R.drawable.perfz_icon_hide
            )
        )
    )

    /**
     * appName is a single space, which sorts ahead of names starting with a letter or digit when
     * the adapter orders rows.
     */
    val hideAndWarningSettings = FloatingSettingsAdapterItem(
        packageName = "com.samsung.android.game.obrevia",
        appName = " ",
        mainIconResId = R.drawable.game_plugins_floating,
        buttons = listOf(
            FloatingSettingsButton(
                eventIdStr = "gameplugins_floating_hide",
                buttonType = 0,
                imageResId = R.drawable.perfz_icon_hide
            ),
            FloatingSettingsButton(
                eventIdStr = "gameplugins_notification_warning",
                buttonType = 0,
                imageResId = R.drawable.gp_warning_edge_panel
            )
        )
    )
}
