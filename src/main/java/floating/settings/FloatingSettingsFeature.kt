/*
 * Keeps a floating settings overlay in step with the game session and with the settings that
 * plugins report. onGameStarted records the game package, clears stored settings, subscribes to
 * code and string events and shows the overlay when both overlay permission and the
 * "FLOATING_SHOW" pref allow it; onGameStopped undoes each of these steps. Plugins push their
 * settings through updatePluginSettings into pluginSettings, a synchronized map keyed by package,
 * and every change reaches the view on the main thread. Show and hide events flip the pref, toggle
 * the view, notify registered plugin listeners on a background executor, refresh the overlay
 * notification and may post a restart for qualifying plugins.
 */
package floating.settings

import android.content.Context
import android.os.DeadObjectException
import android.util.Log
import app.events.CodeEvent
import app.events.EventBus
import app.events.PluginsRestartEvent
import app.events.StringEvent
import app.events.ThreadHelper
import app.floating.FloatingSettingsView
import app.obrevia.ObreViaPrefs
import app.obrevia.GsonHolder
import app.obrevia.PluginUtil
import app.launch.PluginConstants
import app.overlay.OverlayController
import app.plugin2.PluginInternalItem
import app.update.ObreViaNotificationManager
import app.util.canDrawOverlays
import com.samsung.gamelab.IGameLabEventListener
import obrevia.plugin.PluginCatalogue
import app.plugin.callback.PluginCallback
import gos.EventListenerView
import java.util.Collections

/**
 * Updating floating settings from plugins
 */
internal class FloatingSettingsFeature(private val context: Context) : PluginCallback {

    /**
     * Built as a FloatingSettingsView, so the `as?` casts below succeed; listener and settings
     * updates go through that type.
     */
    private val overlayController: OverlayController = FloatingSettingsView(context)

    /**
     * Floating settings of each plugin, mapped by the plugin's package name.
     */
    private val pluginSettings: MutableMap<String, FloatingSettings> =
        Collections.synchronizedMap(mutableMapOf())

    /**
     * Package name of the currently running game, null while the game is paused.
     */
    private var gamePackage: String? = null

    /**
     * Replaced only when updatePluginSettings receives non-null listeners. The view gets it before
     * each show or update, sendEventToPlugins reads it, and listeners whose process died are
     * removed from it.
     */
    private var listenerRegistry: EventListenerView? = null
    /**
     * Reassigned by onGameStarted and onGameStopped. The event subscriber and the restart path
     * read it instead of the constructor context.
     */
    private var currentContext = context
    private val eventListener: EventBus.Subscriber = object : EventBus.Subscriber {
        override fun onEvent(event: Any) {
            Log.d(TAG, "mEventBus $event")
            // Other event types return here, before any pref is read or written.
            if (event !is CodeEvent && event !is StringEvent) return
            val context = currentContext
            val prefs = ObreViaPrefs.getInstance(context)
            val isShow = event is CodeEvent && event.code == 30001
            val isHide = (event is CodeEvent && event.code == 30003) || (event is StringEvent && (event.key == "gameplugins_floating_hide"))
            val isNotificationWarning = event is StringEvent && event.key == "gameplugins_notification_warning"
            Log.i(TAG, "onEvent isShow=$isShow isHide=$isHide")
            // Opens app settings and returns early, skipping the notification refresh, event 5 and
            // the restart check.
            if (isNotificationWarning) {
                context.startActivity(PluginUtil.getAppSettingsIntent("com.samsung.android.game.obrevia"))
                return
            }
            if (isShow) {
                // The pref is written before the check, so shouldShowOverlay sees true and the
                // overlay then depends only on permission.
                prefs.putBoolean("FLOATING_SHOW", true)
                // Do not show if either no permission or settings are off
                if (shouldShowOverlay(currentContext)) {
                    ThreadHelper.runOnMain {
                        (overlayController as? FloatingSettingsView)?.let {
                            // The registry is set before show so the view works with the current
                            // listeners.
                            it.listeners = listenerRegistry
                            it.show(context)
                            Log.i(TAG, "isShow")
                            it.updateSettings(pluginSettings)
                        }
                    }
                    // Plugins get event 3 only when the overlay was actually shown, while the hide
                    // branch always sends event 4.
                    sendEventToPlugins(3)
                }
            } else if (isHide) {
                prefs.putBoolean("FLOATING_SHOW", false)
                ThreadHelper.runOnMain { overlayController.hide() }
                sendEventToPlugins(4)
            }
            // Reached for show, hide and any other code or string event except the notification
            // warning, so the notification refresh, event 5 and the restart check also run for
            // events that matched neither branch.
            updateOverlayState(currentContext)
            sendEventToPlugins(5)
            restartPlugins(isShow, isHide)
        }
    }

    /**
     * Hides the view without touching the pref, so onTouchUnlock can show it again.
     */
    override fun onTouchLock(context: Context) {
        Log.d(TAG, "onTouchLock")
        if (!context.canDrawOverlays()) {
            Log.e(TAG, "onTouchLock cannot draw overlay, return")
            return
        }
        ThreadHelper.runOnMain { overlayController.hide() }
    }

    override fun onPluginDisconnected(context: Context, packageName: String?) {
        Log.i(TAG, "onPluginDisconnection, $packageName")
        pluginSettings.remove(packageName)
        ThreadHelper.runOnMain {
            (overlayController as? FloatingSettingsView)?.let {
                // The settings are pushed only while the view exists, so a hidden panel is not
                // rebuilt.
                it.getView()?.let { _ ->
                    Log.i(TAG, "updateSettings2")
                    it.updateSettings(pluginSettings)
                }
            }
        }
    }

    /**
     * Ends the session: after this, gamePackage is null, so updatePluginSettings returns false and
     * stored settings stay empty until onGameStarted runs again.
     */
    override fun onGameStopped(context: Context, packageName: String?) {
        Log.i(TAG, "onPause")
        currentContext = context
        // Unsubscribing first stops later show events from reopening the overlay after the session
        // ends.
        EventBus.unregister(eventListener)
        gamePackage = null
        pluginSettings.clear()
        // The session state above is cleared even when hiding is skipped for lack of permission.
        if (!context.canDrawOverlays()) {
            Log.e(TAG, "onPause cannot draw overlay, return")
            return
        }
        ThreadHelper.runOnMain { overlayController.hide() }
    }

    /**
     * Settings are cleared before subscribing, and the pref is corrected before the notification
     * refresh and the show check, so a revoked permission is reflected in both.
     */
    override fun onGameStarted(context: Context, packageName: String?) {
        Log.i(TAG, "onResume")
        gamePackage = packageName
        pluginSettings.clear()
        currentContext = context
        EventBus.registerAll(arrayOf(CodeEvent::class.java, StringEvent::class.java), eventListener)
        updateOverlaySettingsIfNeeded(context)
        updateOverlayState(context)
        if (shouldShowOverlay(context)) {
            Log.i(TAG, "Show overlay")
            // No updateSettings call is needed here because the map was just cleared.
            ThreadHelper.runOnMain { overlayController.show(context) }
        } else {
            Log.i(TAG, "Cannot show overlay, return, either settings or permission is off")
        }
    }

    override fun onTouchUnlock(context: Context) {
        Log.d(TAG, "onTouchUnLock")
        updateOverlayState(context)
        if (shouldShowOverlay(context)) {
            Log.i(TAG, "onTouchUnLock show overlay")
            ThreadHelper.runOnMain {
                (overlayController as? FloatingSettingsView)?.let {
                    it.listeners = listenerRegistry
                    it.show(context)
                    Log.i(TAG, "updateSettings3")
                    it.updateSettings(pluginSettings)
                }
            }
        } else {
            Log.i(TAG, "onTouchUnLock cannot show overlay, return")
        }
    }

    /**
     * Stores or removes the floating settings of a plugin and refreshes the overlay.
     * Ignored while the game is paused.
     */
    @Synchronized
    fun updatePluginSettings(
        callerPkg: String,
        settings: FloatingSettings?,
        listeners: EventListenerView?
    ): Boolean {
        Log.i(TAG, "updatePluginSettings1 $callerPkg")
        // A false result tells the caller nothing was stored; this also applies to the calls made
        // by publishRestart.
        if (gamePackage == null) {
            Log.w(TAG, "updatePluginSettings ignored, game is paused")
            return false
        }
        Log.i(TAG, "updatePluginSettings2 $callerPkg")
        Log.d(TAG, "updatePluginSettings $callerPkg, $settings")
        // A null listeners argument keeps the previous registry, so a plugin that only clears its
        // settings does not drop the registry.
        if (listeners != null) {
            listenerRegistry = listeners
        }
        // Example: after plugins A and B have stored settings, B sending null leaves only A in the
        // map and on the panel.
        if (settings != null) {
            pluginSettings[callerPkg] = settings
        } else {
            pluginSettings.remove(callerPkg)
        }
        Log.i(TAG, "updatePluginSettings3 $callerPkg")
        // The map is updated even without overlay permission; only the view refresh depends on it.
        currentContext?.takeIf { context -> context.canDrawOverlays() }
            ?.let {
                ThreadHelper.runOnMain {
                    (overlayController as? FloatingSettingsView)?.let { view ->
                        view.listeners = listenerRegistry
                        Log.i(TAG, "updateSettings4")
                        view.updateSettings(pluginSettings)
                    }
                }
            }

        return true
    }

    /**
     * Rotation reaches the panel only while its view exists.
     */
    fun onOrientationChanged(newOrientation: Int) {
        ThreadHelper.runOnMain {
            overlayController.getView()?.let { overlayController.onOrientationChanged(newOrientation) }
        }
    }

    /**
     * Shares the instance lock with updatePluginSettings. An unknown callerPkg yields icon 0 and
     * null buttons, while the show flag still reflects permission and pref.
     */
    @Synchronized
    fun getFloatingState(context: Context, callerPkg: String): FloatingSettingsStatus {
        val settings = pluginSettings[callerPkg]
        val mainIconResId = settings?.mainIconResId ?: 0
        val shouldShow = shouldShowOverlay(context)
        return FloatingSettingsStatus(
            2,
            shouldShow,
            mainIconResId,
            settings?.buttons
        )
    }

    private fun restartPlugins(isShow: Boolean, isHide: Boolean) {
        val ctx = currentContext
        Log.i(TAG, "restartPlugins")
        val set: MutableSet<String> = mutableSetOf()
        // The set collects enabled, compatible internal plugins flagged
        // restartRequiredForFloatingAndNoti.
        val iterable = PluginCatalogue(ctx).getPluginItems()
        iterable.filterIsInstance<PluginInternalItem>()
            .filter { o: PluginInternalItem -> o.enabled == 1 && o.restartRequiredForFloatingAndNoti && o.isCompatible }
            .map { it.packageName }
            .toCollection(set)
        // Iterating a synchronizedMap's key view needs the map's own lock, so the keys are copied
        // inside it.
        val pluginsWithFloatingButtons = synchronized(pluginSettings) { pluginSettings.keys.toSet() }
        val pluginsWithNotification = ObreViaNotificationManager.getPluginPackages()
        Log.d(
            TAG,
            "onEvent pluginsWithFloatingButtons=${pluginsWithFloatingButtons.joinToString()}, onEvent pluginWithNoti=${
                pluginsWithNotification.joinToString()
            }"
        )
        // Example: floating keys {a, b} and notification packages {b, c} give the union {a, b, c};
        // if only b and c are in the set and b is in a fake stop/start or pause/resume list but c
        // is in neither, the result is {b}.
        val plugins = (pluginsWithFloatingButtons + pluginsWithNotification).filter { s ->
            set.contains(s) && (s in PluginConstants.Packages.PLUGIN_PKG_FOR_FAKE_STOP_START ||
                    s in PluginConstants.Packages.PLUGIN_PKG_FOR_FAKE_PAUSE_RESUME)
        }.toSet()
        publishRestart(isShow, isHide, plugins)
    }

    private fun publishRestart(isShow: Boolean, isHide: Boolean, plugins: Set<String>) {
        Log.i(TAG, "restartPlugins publishRestart isShow=$isShow, isHide=$isHide, plugins=$plugins")
        // An empty set posts no restart event.
        if (plugins.isEmpty()) return
        for (s in plugins) {
            // Each plugin's notification is cancelled and its stored settings cleared, which also
            // refreshes the panel, before the restart event is posted.
            ObreViaNotificationManager.cancelNotification(currentContext, s, null)
            updatePluginSettings(s, null, null)
        }
        EventBus.postAsync(PluginsRestartEvent(plugins))
    }

    private fun sendEventToPlugins(eventCode: Int) {
        Log.i(TAG, "sendEventToPlugins $eventCode")
        // The event is serialized once per task and sent on ThreadHelper.executor, so remote
        // listener calls do not block the caller.
        val task = Runnable {
            val event = FloatingSettingsEvent(eventCode, null)
            val jsonString = GsonHolder.gson.toJson(event)
            listenerRegistry?.getListeners()?.forEach { pkg, listener ->
                Log.i(TAG, "sendEventToPlugins $eventCode $pkg")
                sendEventAndCheckExceptions(listener, jsonString)
            }
        }
        ThreadHelper.executor.submit(task)
    }

    private fun sendEventAndCheckExceptions(
        listener: IGameLabEventListener?,
        jsonString: String
    ) {
        // Null entries in the registry are skipped.
        if (listener == null) return
        try {
            listener.onEvent(17, jsonString)
        } catch (e: Exception) {
            Log.w(TAG, "sendEventToPlugins sendEventAndCheckExceptions $e")
            // A DeadObjectException means the listener's process is gone, so it is dropped from
            // the registry; any other exception is only logged.
            if (e is DeadObjectException) {
                listenerRegistry?.removeListeners(listOf(listener))
            }
        }
    }

    /**
     * Has floating permission and settings toggle.
     */
    private fun shouldShowOverlay(context: Context?): Boolean {
        // A null context never shows the overlay.
        if (context == null) return false
        val hasPermission = context.canDrawOverlays()
        // The pref counts as on until something writes it.
        val isSettingOn = ObreViaPrefs.getInstance(context).getBoolean("FLOATING_SHOW", true)
        Log.i(TAG, "shouldShowOverlay hasFloatingPermission=$hasPermission, isFloatingSettingsOn=$isSettingOn")
        return hasPermission && isSettingOn
    }

    private fun updateOverlayState(context: Context?) {
        if (context == null) return
        val hasPermission = context.canDrawOverlays()
        val isSettingOn = ObreViaPrefs.getInstance(context).getBoolean("FLOATING_SHOW", true)
        // The notification receives permission and pref as separate flags rather than their
        // combination.
        ObreViaNotificationManager.updateOverlayNotification(context, hasPermission, isSettingOn)
    }

    fun updateOverlaySettingsIfNeeded(context: Context?) {
        if (context == null) return
        // With permission missing the pref is forced off, so even after permission returns the
        // overlay stays hidden until a show event sets the pref back to true.
        if (!context.canDrawOverlays()) {
            Log.i(TAG, "updateOverlaySettingsIfNeeded rewrite pref settings")
            ObreViaPrefs.getInstance(context).putBoolean("FLOATING_SHOW", false)
        }
    }

    companion object {
        private const val TAG = "ObreVia-FloatingSettingsFeature"
    }
}
