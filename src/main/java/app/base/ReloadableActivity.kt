/*
 * Ties a package-change receiver to this activity's lifetime: onCreate registers it, onDestroy
 * unregisters it, and every broadcast it receives that names a package calls the subclass's
 * reload.
 */
package app.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import receiver.BroadcastEventReceiverBase

/**
 * A screen of the one base activity that can load its content again: reload runs when an app
 * package is added, replaced or removed while the screen exists.
 */
abstract class ReloadableActivity : BaseActivity() {
    abstract fun reload()

    private val packageChangeReceiver = object : BroadcastEventReceiverBase() {
        override fun onReceive(context: Context, intent: Intent) {
            if (getPackageName(intent) != null) reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageChangeReceiver.register(this)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy means no broadcast reaches reload once the base
        // activity begins tearing down.
        packageChangeReceiver.unregister(this)
        super.onDestroy()
    }
}
