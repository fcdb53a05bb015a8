package floating.settings

import h7.c_2

/**
 * A missing version reads as -1 and missing buttons as null, not empty.
 */
internal data class FloatingSettingsStatus(
    @c_2("gameplugins_version")
    private val version: Int = -1,
    @c_2("android.permission.SYSTEM_ALERT_WINDOW")
    private val permissionSystemAlertWindowGranted: Boolean = false,
    @c_2("main_icon_res_id")
    private val mainIconResId: Int = 0,
    @c_2("buttons")
    private val buttons: List<FloatingSettingsButton>? = null,
)
