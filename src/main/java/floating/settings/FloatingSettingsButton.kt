/*
 * Describes one floating-settings button as Gson maps it: an id string, a type code, two icon
 * resource ids, optional text, flags that close settings or ask for the overlay permission on
 * click, an optional intent to start, and an optional background fill. ButtonDiffCallback and
 * AdapterItemDiffCallback use the companion's equivalence test to decide whether a button's
 * contents changed.
 */
package floating.settings

import app.launch.IntentSpec
import com.google.gson.annotations.SerializedName

internal data class FloatingSettingsButton(
    @SerializedName("gameplugins_string_id")
    val eventIdStr: String? = null,
    @SerializedName("button_type")
    val buttonType: Int = 0,
    @SerializedName("gameplugins_icon")
    val imageResId: Int = 0,
    @SerializedName("gameplugins_icon2")
    val imageResId2: Int = 0,
    @SerializedName("gameplugins_content_text")
    val text: String? = null,
    @SerializedName("close_settings_on_click")
    val closeSettingsOnClick: Boolean = true,
    @SerializedName("request_alert_window_permission_on_click")
    val requestAlertWindowPermissionOnClick: Boolean = false,
    @SerializedName("start_intent_on_click")
    val startIntentOnClick: IntentSpec? = null,
    @SerializedName("fill_background")
    val fillBackground: Boolean? = false,
) {

    /**
     * The === check passes when both intents are the same object or both are null, so isSameIntent
     * runs only in other cases. fillBackground is a nullable Boolean, so null versus false makes
     * two otherwise equal buttons not equivalent.
     */
    companion object {

        /** Compares every field of two buttons; intents may also match by equivalence. */
        fun areButtonsEquivalent(button1: FloatingSettingsButton, button2: FloatingSettingsButton): Boolean {
            // Same fields as data-class equals, but intents also match when
            // IntentSpec.isSameIntent accepts them.
            return button1.eventIdStr == button2.eventIdStr
                && button1.buttonType == button2.buttonType
                && button1.imageResId == button2.imageResId
                && button1.imageResId2 == button2.imageResId2
                && button1.text == button2.text
                && button1.closeSettingsOnClick == button2.closeSettingsOnClick
                && button1.requestAlertWindowPermissionOnClick == button2.requestAlertWindowPermissionOnClick
                && (button1.startIntentOnClick === button2.startIntentOnClick
                || IntentSpec.isSameIntent(button1.startIntentOnClick, button2.startIntentOnClick))
                && button1.fillBackground == button2.fillBackground
        }
    }
}
