/*
 * Base receiver that registers itself for package add/remove and close-system-dialogs broadcasts.
 * It tracks that registration, so register and unregister can each be called more than once
 * without registering twice or failing.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

/**
 * Receiver for package added/removed and close-system-dialogs broadcasts, registered at run time by
 * its owner. Subclasses implement onReceive.
 */
abstract class BroadcastEventReceiverBase : BroadcastReceiver() {
    /**
     * True from a completed register until the next unregister; it is private, so only these two
     * methods change it.
     */
    private var registered = false

    fun register(context: Context) {
        if (registered) return
        val packageFilter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, and a filter with a data scheme
            // matches only intents whose data has that scheme.
            addDataScheme("package")
        }
        val dialogFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        for (filter in listOf(packageFilter, dialogFilter)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(this, filter)
            }
        }
        registered = true
    }

    fun unregister(context: Context) {
        if (!registered) return
        try {
            // One call removes both filter registrations made in register.
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // Thrown when this context holds no registration for the receiver; it is logged, and
            // the flag is still cleared.
            Log.w(TAG, "unregister $e")
        }
        registered = false
    }

    companion object {
        private const val TAG = "ObreVia-BroadcastEventReceiver"

        /**
         * The package name of a package broadcast (package:NAME), or null for other intents.
         */
        @JvmStatic
        fun getPackageName(intent: Intent?): String? = intent?.data?.schemeSpecificPart
    }
}
