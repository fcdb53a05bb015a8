/*
 * Shared base for a floating settings overlay. It serializes FloatingSettingsEvent objects to JSON
 * and delivers them through listeners held by an EventListenerView, either to one plugin's
 * listener or to all of them. Delivery runs on Dispatchers.IO inside coroutineScope, which
 * resetScope must create first; while it is null, the send methods do nothing. A listener whose
 * remote process has died is removed on the first failed delivery. The class also caches app
 * names, computes handle widths in dp that grow by 3 when an edge panel is present, and stores
 * whether the first-show animation has played.
 */
package app.floating

import android.animation.ValueAnimator
import android.content.Context
import android.os.DeadObjectException
import android.util.Log
import android.widget.ImageView
import app.obrevia.CommonUiUtil
import app.obrevia.EdgeSupport
import app.obrevia.ObreViaPrefs
import app.obrevia.GsonHolder
import app.obrevia.PluginUtil
import app.overlay.OverlayController
import com.samsung.gamelab.IGameLabEventListener
import floating.settings.FloatingSettingsEvent
import gos.EventListenerView
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base helper class for FloatingSettingsView.
 * Contains shared state, animations, event dispatching, and utility methods.
 */
abstract class BaseFloatingSettingsView(mContext: Context) : OverlayController() {

    companion object {
        private const val TAG = "ObreVia-FloatingSettingsView"
        private const val PREF_KEY_FIRST_ANIMATION_SHOWN = "FLOATING_IS_FIRST_ANIMATION_SHOWN"

        /**
         * Read once, when the companion is initialized, so later width calculations always see the
         * same value.
         */
        private val edgePanelSupported: Boolean = EdgeSupport.hasEdgePanel

        fun getBaseOffset() = if (hasEdgePanel) 3.0 else 0.0

        val hasEdgePanel: Boolean get() = edgePanelSupported

        /**
         * Handle widths in dp. For example, protrudedHandleWidth is 20.0 with the edge panel and
         * 17.0 without it.
         */
        val protrudedHandleWidth: Double get() = 17 + getBaseOffset()
        /**
         * For example, this and handleHolderWidth are 27.0 with the edge panel and 24.0 without
         * it.
         */
        val firstAnimationHandleWidth: Double get() = 24 + getBaseOffset()
        val handleHolderWidth: Double get() = 24 + getBaseOffset()
        /**
         * For example, 10.0 with the edge panel and 7.0 without it.
         */
        val narrowHandleWidth: Double get() = 7 + getBaseOffset()
    }

    var context: Context = mContext
    var listeners: EventListenerView? = null

    // App name cache, keyed by package name.
    private val appNameCache = mutableMapOf<String, String>()

    private var scopeJob: CompletableJob? = null
    var coroutineScope: CoroutineScope? = null
        private set

    /**
     * The first lookup for a package calls PluginUtil. Later lookups return the cached name
     * whatever context is passed.
     */
    fun getAppName(context: Context, pkgName: String): String =
        appNameCache.getOrPut(pkgName) { PluginUtil.getAppName(context, pkgName) }

    fun sendButtonClickEvent(pluginPkg: String, eventId: String?) {
        Log.i(TAG, "sendButtonClickEvent $pluginPkg, $eventId")
        // If resetScope has not run yet, coroutineScope is null and the event is dropped without
        // being sent.
        coroutineScope?.launch {
            withContext(Dispatchers.IO) {
                val event = FloatingSettingsEvent(
                    2,
                    eventId
                )
                val jsonString = GsonHolder.gson.toJson(event)
                // Only the listener registered under pluginPkg receives this event. If none is
                // registered, notifyListener returns at once.
                val listener = listeners?.getListeners()?.get(pluginPkg)
                notifyListener(listener, jsonString)
            }
        }
    }

    fun sendCommonEvent(eventType: Int) {
        Log.i(TAG, "sendCommonEvent $eventType")
        coroutineScope?.launch {
            withContext(Dispatchers.IO) {
                val event = FloatingSettingsEvent(eventType, null)
                val jsonString = GsonHolder.gson.toJson(event)
                dispatchJsonEvent(jsonString)
            }
        }
    }

    fun dispatchJsonEvent(jsonString: String) {
        // Sends the same JSON to every registered listener, one at a time, on the calling thread.
        listeners?.getListeners()?.forEach { _, listener ->
            notifyListener(listener, jsonString)
        }
    }

    fun notifyListener(listener: IGameLabEventListener?, jsonString: String) {
        listener ?: return
        try {
            listener.onEvent(17, jsonString)
        } catch (e: Exception) {
            Log.w(TAG, "sendEventAndCheckExceptions $e")
            // A DeadObjectException means the listener's process is gone, so it is removed and
            // later dispatches skip it. Any other exception is only logged, and the listener is
            // kept.
            if (e is DeadObjectException) {
                listeners?.removeListeners(mutableListOf(listener))
            }
        }
    }

    fun resetScope() {
        // Cancels the previous job so that coroutines launched from the old scope stop before the
        // scope is replaced.
        scopeJob?.cancel()
        val job = Job()
        scopeJob = job
        coroutineScope = ViewCoroutineScope(job)
    }

    fun cancelScope() {
        // coroutineScope still refers to the cancelled job, so later launches are cancelled
        // immediately until resetScope runs again.
        scopeJob?.cancel()
    }

    fun ValueAnimator.withDuration(duration: Long) = apply {
        setDuration(duration)
    }

    fun loadImageInto(iconRes: Int, imageView: ImageView) {
        CommonUiUtil.loadResourceIntoImageView(context, iconRes, imageView)
    }

    fun markFirstAnimationShown() {
        ObreViaPrefs.getInstance(context).putBooleanCommit(PREF_KEY_FIRST_ANIMATION_SHOWN, true, true)
    }

    fun isFirstAnimation(): Boolean {
        // The default is false, so this returns true until markFirstAnimationShown has committed
        // the flag.
        return !ObreViaPrefs.getInstance(context).getBoolean(PREF_KEY_FIRST_ANIMATION_SHOWN, false)
    }
}
