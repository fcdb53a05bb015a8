package ids

import com.samsung.android.game.obrevia.R

/**
 * View ids of the settings screen (layout activity_settings).
 */
object ViewIds {
    val floatingSwitch = R.id.floating_switch
    val floatingCard = R.id.floating_card
    val updateDialogSwitch = R.id.update_dialog_switch
    val updateDialogCard = R.id.update_dialog_card
    val promoCard = R.id.promo_card
    val promoButton = R.id.promo_button
    val aboutTitle = R.id.about_title
    val aboutNote = R.id.about_note
    val aboutGroup = R.id.about_group
    val pluginsWarning = R.id.plugins_warning
    val pluginVersionsGroup = R.id.plugin_versions_group
}
