/*
 * Gson-mapped event that carries a type code and a button id string, both private, with an empty
 * companion.
 */
package floating.settings

import com.google.gson.annotations.SerializedName

/** Event for the floating settings. */
internal data class FloatingSettingsEvent(
    @SerializedName("floating_settings_event_type")
    private val floatingEventType: Int = 0,
    @SerializedName("gameplugins_string_id")
    private val eventIdStr: String? = null,
) {

    companion object
}
