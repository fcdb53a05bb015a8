/*
 * Gson-mapped status snapshot with private fields: a version that defaults to -1, an
 * overlay-permission flag keyed by the Android permission name, a main icon and optional buttons.
 */
package floating.settings

import com.google.gson.annotations.SerializedName

internal data class FloatingSettingsStatus(
    @SerializedName("gameplugins_version")
    private val version: Int = -1,
    @SerializedName("android.permission.SYSTEM_ALERT_WINDOW")
    private val permissionSystemAlertWindowGranted: Boolean = false,
    @SerializedName("main_icon_res_id")
    private val mainIconResId: Int = 0,
    @SerializedName("buttons")
    private val buttons: List<FloatingSettingsButton>? = null,
)
