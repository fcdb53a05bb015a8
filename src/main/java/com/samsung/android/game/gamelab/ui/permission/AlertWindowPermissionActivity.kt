/*
 * Serves as a launchable step. newIntent packs the plugin package into the intent; onCreate opens
 * the overlay settings page that CommonUiUtil builds and finishes at once.
 */
package com.samsung.android.game.gamelab.ui.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.obrevia.CommonUiUtil

/**
 * Opens the system "display over other apps" page for a plugin, on behalf of its floating button,
 * then closes.
 */
class AlertWindowPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pkg = intent?.getStringExtra(EXTRA_PACKAGE)
        Log.i(TAG, "onCreate request overlay permission for $pkg")
        // Without the package extra nothing is opened, but the activity still finishes.
        if (pkg != null) {
            try {
                startActivity(CommonUiUtil.createOverlayPermissionIntent(pkg))
            } catch (e: Exception) {
                Log.e(TAG, "onCreate $e")
            }
        }
        finish()
    }

    companion object {
        private const val TAG = "ObreVia-AlertWindowPermission"
        const val EXTRA_PACKAGE = "package"

        /**
         * NEW_TASK lets this start from a non-activity context such as a service.
         */
        fun newIntent(context: Context, pluginPkg: String): Intent =
            Intent(context, AlertWindowPermissionActivity::class.java)
                .putExtra(EXTRA_PACKAGE, pluginPkg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
