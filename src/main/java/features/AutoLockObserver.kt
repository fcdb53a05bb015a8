/*
 * Registers one broadcast receiver on the service. Only while the service reports a game on, it
 * pauses on screen-off and resumes on user-present.
 */
package features

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.samsung.android.game.obrevia.service.ObreViaService

/**
 * Watches the device locking itself (screen off) and being unlocked (user present) and pauses or
 * resumes the running game's plugins through the service.
 */
class AutoLockObserver(private val service: ObreViaService) {
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which the platform rejects with an exception.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.i(TAG, "onReceive ${intent?.action}, gameOn=${service.mIsGameOn}")
            if (!service.mIsGameOn) return
            when (intent?.action) {
                Intent.ACTION_SCREEN_OFF -> service.setPaused(true)
                // Other actions fall through. Resume is tied to USER_PRESENT, not screen-on, so
                // waking to the lock screen does not resume.
                Intent.ACTION_USER_PRESENT -> service.setPaused(false)
            }
        }
    }

    fun register() {
        if (registered) return
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        service.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        registered = true
    }

    fun unregister() {
        if (!registered) return
        service.unregisterReceiver(receiver)
        registered = false
    }

    companion object {
        private const val TAG = "ObreVia-AutoLockObserver"
    }
}
