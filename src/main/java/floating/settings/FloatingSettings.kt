package floating.settings

import h7.c_2

/**
 * Both fields have defaults, so an empty instance has icon id 0 and no buttons.
 */
internal data class FloatingSettings(
    @c_2("main_icon_res_id")
    val mainIconResId: Int = 0,
    @c_2("buttons")
    val buttons: List<FloatingSettingsButton> = emptyList(),
)
