/*
 * Decides, by plugin category, which listener registrations and commands the binder accepts.
 * Internal plugins pass every category check, and open plugins pass only the two allow-lists.
 * canRequest also checks the caller's uid against its package before the command check. validate
 * vets the parameter separately, so a request needs both checks to pass.
 */
package permission

import android.content.Context
import app.launch.PluginConstants.Category
import org.json.JSONException
import org.json.JSONObject

/**
 * What a plugin may do through the service's binder, by its category. Internal (trusted) plugins
 * may use every event and command; open plugins get the game events, their own notifications and
 * the plain queries, but nothing that captures the screen or audio, changes settings or other
 * plugins, or reaches past the app (GOS pass-through, Secure Folder).
 */
object PermissionChecker {
    /** Events an open plugin may listen to: game start/stop, scene change, its notification clicks, floating panel. */
    private val OPEN_EVENTS = setOf(0, 1, 9, 11, 13, 17)

    /** Commands an open plugin may send. */
    private val OPEN_COMMANDS = setOf(
        "gameplugins_get_floating_settings_status",
        "gameplugins_update_floating_settings",
        "gameplugins_get_plugin_state",
        "gameplugins_is_game",
        "gameplugins_get_permissions",
        "gameplugins_show_notification",
        "gameplugins_get_notifications",
        "gameplugins_cancel_notification",
        "gameplugins_get_screen_brightness",
        "gameplugins_firebase_event",
        "gfi_feature_supported",
        "limit_bg_network_supported",
        "clear_bg_process_supported",
    )

    /**
     * Internal plugins may listen to any event type, and others only to types in OPEN_EVENTS: for
     * example, type 13 passes and type 12 fails.
     */
    fun canRegisterListener(category: Category, eventType: Int): Boolean =
        category == Category.INTERNAL || eventType in OPEN_EVENTS

    /** Start events: every plugin may ask to be bound at game start (0); other events only internal ones. */
    fun canRegisterForStart(category: Category, eventType: Int): Boolean =
        category == Category.INTERNAL || eventType == 0

    fun canRequest(category: Category, command: String?, context: Context, callerPkg: String, callerUid: Int?): Boolean {
        // A missing command or uid is refused at once. An unknown uid makes getPackagesForUid
        // return null, which the != true check below also turns into a refusal.
        if (command == null || callerUid == null) return false
        // The uid must still belong to the package it was resolved to.
        if (context.packageManager.getPackagesForUid(callerUid)?.contains(callerPkg) != true) return false
        return category == Category.INTERNAL || command in OPEN_COMMANDS
    }

    /**
     * A parameter must be absent or a JSON object. Returns the parameter to hand on and whether
     * the request may go on.
     */
    fun validate(category: Category, command: String?, parm: String?): Pair<String?, Boolean> {
        if (command == null) return Pair(null, false)
        // An empty string counts as absent: no parameter is handed on, and the request may go on.
        if (parm == null || parm.isEmpty()) return Pair(null, true)
        return try {
            // Parsing here is only a check, and the caller gets the original string back. A JSON
            // array such as [1] throws here and is refused.
            JSONObject(parm)
            Pair(parm, true)
        } catch (e: JSONException) {
            Pair(null, false)
        }
    }

    /** The reply handed back; it passes unchanged, as open plugins can't ask for what they may not see. */
    fun filterResult(category: Category, command: String?, result: String?): String? = result
}
