/*
 * Hosts a one-shot permission request. The controller shows the system dialog and calls onResult,
 * which ends the activity whatever the outcome.
 */
package com.samsung.android.game.gamelab.ui.permission

import android.Manifest
import android.os.Bundle
import android.util.Log
import app.permission.PermissionRequestController
import base.BaseActivity

/**
 * Asks the recording permissions that plugins with audio capture need (started with action
 * INTENT_ACTION_PERMISSIONS_RECORDING_ALL) and finishes once the request is answered.
 */
class PermissionRequestActivity : BaseActivity(), PermissionRequestController.PermissionListener {

    private lateinit var permissionRequester: PermissionRequestController

    override fun onCreate(savedInstanceState: Bundle?) {
        // getLayoutId is not overridden, so the base onCreate sets no layout and runs no hooks;
        // all setup happens in this method.
        super.onCreate(savedInstanceState)
        // Registered before STARTED, as the controller's launchers require.
        permissionRequester = PermissionRequestController(this, this)
        // A recreated activity gets the pending result delivered again, so it does not ask twice.
        if (savedInstanceState != null) return
        if (intent?.action == ACTION_RECORDING_ALL) {
            // The only permission requested is RECORD_AUDIO.
            permissionRequester.requestPermissions(RECORDING_PERMISSIONS)
        } else {
            Log.e(TAG, "onCreate: unexpected action ${intent?.action}")
            // Any other action, a null one included, finishes without asking anything.
            finish()
        }
    }

    override fun onResult(event: PermissionRequestController.PermissionEvent?) {
        Log.i(TAG, "onResult $event")
        // Finishes on any result, granted or denied.
        finish()
    }

    companion object {
        private const val TAG = "ObreVia-PermissionRequestActivity"
        const val ACTION_RECORDING_ALL = "INTENT_ACTION_PERMISSIONS_RECORDING_ALL"
        val RECORDING_PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
    }
}
