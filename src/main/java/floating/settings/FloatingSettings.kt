/*
 * Gson-mapped settings holding a main icon resource id and a button list, which default to zero
 * and empty.
 */
package floating.settings

import com.google.gson.annotations.SerializedName

internal data class FloatingSettings(
    @SerializedName("main_icon_res_id")
    val mainIconResId: Int = 0,
    @SerializedName("buttons")
    val buttons: List<FloatingSettingsButton> = emptyList(),
)
