/*
 * Requests Android runtime permissions for a host activity and reports the outcome to a
 * PermissionListener. Before asking, it drops already-granted permissions and checks
 * per-permission "never ask again" flags stored in ObreViaPrefs. If any flag is set, it opens the
 * app details settings screen; otherwise it shows the system permission dialog. Dialog results
 * first update those flags and then report REQUEST_FINISHED, while returning from settings reports
 * SETTINGS_CLOSED. Both launchers are registered in the constructor, so the controller must be
 * created while the activity is still allowed to register for activity results, before it is
 * started.
 */
package app.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.obrevia.ObreViaPrefs
import androidx.activity.ComponentActivity

open class PermissionRequestController(
    val activityDelegate: ComponentActivity,
    val listener: PermissionListener) {

    /**
     * The application context is used for preferences and for the package name in the settings
     * URI, so neither depends on the activity instance.
     */
    val context : Context = activityDelegate.applicationContext

    enum class PermissionEvent {
        REQUEST_FINISHED, // Runtime permission request finished.
        SETTINGS_CLOSED; // Settings closed.
    }

    /**
     * Resolved on first use, which means preferences are not touched until a request or a result
     * needs the stored flags.
     */
    val preferenceHelper by lazy {
        (ObreViaPrefs.getInstance(context))
    }

    /**
     * Any return from the settings screen, whatever its result code, goes to handleActivityResult.
     */
    val settingsLauncher: ActivityResultLauncher<Intent> = activityDelegate.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        this.handleActivityResult(result.resultCode, result.data)
    }

    val runtimeLauncher: ActivityResultLauncher<Array<String>> = activityDelegate.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grantResults: Map<String, Boolean> ->

        this.logPermissionResults(grantResults)
        // Flags are written before the listener runs, so a listener that calls requestPermissions
        // again sees the updated never-ask-again state.
        notifyRequestFinished(grantResults)
    }

    fun interface PermissionListener {
        fun onResult(event: PermissionEvent?)
    }

    /**
     * For example, with [CAMERA, RECORD_AUDIO] where CAMERA is already granted, only RECORD_AUDIO
     * is considered. It goes to settings if its flag is stored, and to the dialog otherwise.
     */
    fun requestPermissions(permissions: Array<String>) {
        Log.i(TAG, "checkAndRequestPermissions $permissions" )

        val notGrantedList = mutableListOf<String>()

        for ( v in permissions) {
            if (activityDelegate.checkSelfPermission(v)!= PackageManager.PERMISSION_GRANTED) {
                notGrantedList.add(v)
            }
        }

        Log.i(TAG, "checkAndRequestPermissions, request for $notGrantedList" )

        // Nothing is launched when everything is granted, and an empty input array also lands
        // here, so the listener is called synchronously.
        if (notGrantedList.isEmpty()) {
            Log.i(TAG, "checkAndRequestPermissions, all granted"    )
            this.listener.onResult(PermissionEvent.REQUEST_FINISHED)
        } else {

            // A single flagged permission sends the whole remaining set to settings, even if the
            // others could still be asked through the dialog.
            if (hasNeverAskAgain(notGrantedList.toTypedArray(), preferenceHelper)) {
                Log.i(TAG, "checkAndRequestPermissions, goto settings" )
                settingsLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null)))
            } else {
                Log.i(TAG, "checkAndRequestPermissions, fire runtime permission intent" )
                runtimeLauncher.launch(notGrantedList.toTypedArray())
            }
        }
    }

    private fun logPermissionResults(grantResults: Map<String, Boolean>) {
        Log.i(TAG, "onRequestPermissionsResult $grantResults")

        val granted = mutableListOf<String>()
        val denied = mutableListOf<String>()

        for (v in grantResults) {
            if (v.value) {
                granted.add(v.key)
            } else {
                denied.add(v.key)
                // A denial for which the system offers no rationale is recorded as
                // never-ask-again, so the next request for it routes to settings.
                if (!activityDelegate.shouldShowRequestPermissionRationale(v.key)) {
                    setNeverAskAgain(v.key, preferenceHelper, true)
                    Log.d(
                        TAG, "Never show again selected for "  + v.key + " ")
                }
            }
        }

        // Granted permissions have their stored key removed, clearing any earlier never-ask-again
        // mark.
        setNeverAskAgainAll(granted, preferenceHelper, false)


        if (denied.isEmpty()) {
            Log.i(TAG, "All permissions granted")
        } else {
            Log.i(TAG, "Some permissions not allowed, denied=${denied.joinToString(",")}, granted=${granted.joinToString(",")}" )
        }
    }

    /**
     * The result code and data are ignored, so a subclass must override this to react to what
     * happened in settings.
     */
    open fun handleActivityResult(resultCode: Int, data: Intent?) {
        listener.onResult(PermissionEvent.SETTINGS_CLOSED)
    }

    /**
     * Called when the runtime permission request finishes.
     */
    open fun notifyRequestFinished(grantResults: Map<String, Boolean>) {
        listener.onResult(PermissionEvent.REQUEST_FINISHED)
    }

    companion object {
        private const val TAG = "ObreVia-PermissionRequestController"

        /**
         * The key is the fixed prefix followed by the permission name. Passing false deletes the
         * key instead of storing false, so an absent key means not flagged.
         */
        fun setNeverAskAgain(
            permission: String,
            preferenceHelper: ObreViaPrefs,
            neverAskAgain: Boolean
        ) {
            val property =
                "RUNTIME_PERMISSION_NEVER_SHOW_AGAIN_CHECKED$permission"
            if (neverAskAgain) {
                preferenceHelper.putBoolean(property, true)
            } else {
                preferenceHelper.remove(property)
            }
        }

        fun setNeverAskAgainAll(
            permissionsList: List<String>,
            preferenceHelper: ObreViaPrefs,
            neverAskAgain: Boolean
        ) {
            for (s in permissionsList) setNeverAskAgain(
                s,
                preferenceHelper,
                neverAskAgain
            )
        }

        /**
         * Returns true at the first permission whose flag is set, and false for an empty array or
         * when no key is present.
         */
        fun hasNeverAskAgain(
            permissionsList: Array<String>,
            preferenceHelper: ObreViaPrefs
        ): Boolean {
            var hasNeverAskAgain = false
            for (index in permissionsList.indices) {
                if (preferenceHelper.getBoolean(
                        "RUNTIME_PERMISSION_NEVER_SHOW_AGAIN_CHECKED" + permissionsList[index],
                        false
                    )
                ) {
                    hasNeverAskAgain = true
                    break
                }
            }
            return hasNeverAskAgain
        }
    }
}
