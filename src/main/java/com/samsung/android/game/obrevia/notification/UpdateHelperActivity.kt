/*
 * Relays taps on update notifications to UpdateNotificationController. It reads the intent action
 * and the "update_notification_extra_id" extra, then forwards a run or close request for that id.
 * It calls finish() on every path, including a null intent, a null action or an unknown action.
 */
package com.samsung.android.game.obrevia.notification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import base.BaseActivity
import app.update.UpdateNotificationController

class UpdateHelperActivity : BaseActivity() {

    companion object {
        private const val TAG = "ObreVia-UpdateHelperActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent? = getIntent()
        if (intent != null) {
            val action = intent.getAction()
            if (action != null) {
                Log.d(TAG, "notification action: $action")
                when (action) {
                    "update_notification_run" -> {
                        val id: Int =
                            getIntent().getIntExtra("update_notification_extra_id", -1)
                        // The application context is passed because this activity finishes on the
                        // next line.
                        UpdateNotificationController.runNotification(this.getApplicationContext(), id)
                        finish()
                        // Returning here skips both the unexpected-action log and the final
                        // finish(), which would otherwise run a second time.
                        return
                    }

                    "update_notification_close" -> {
                        val id: Int =
                            getIntent().getIntExtra("update_notification_extra_id", -1)
                        UpdateNotificationController.onNotificationClosed(
                            this.getApplicationContext(),
                            id
                        )
                        finish()
                        return
                    }
                }
                // This is reached only for a non-null action that is neither of the two strings
                // above.
                Log.e(TAG, "onCreate: unexpected action $action")
            }
        }

        finish()
    }
}
