package floating.settings

import h7.c_2

/** Event for the floating settings. */
internal data class FloatingSettingsEvent(
    @c_2("floating_settings_event_type")
    private val floatingEventType: Int = 0,
    @c_2("gameplugins_string_id")
    private val eventIdStr: String? = null,
) {

    /**
     * Declared empty, so companion-level members can only come from extensions.
     */
    companion object
}
