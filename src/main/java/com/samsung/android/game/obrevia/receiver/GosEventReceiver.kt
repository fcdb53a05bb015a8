/*
 * Receives broadcasts that carry an event type, a package name, an optional JSON string and an
 * isCreate flag. Once the type and package are validated, it handles the event on a background
 * coroutine. Plugin install and uninstall events refresh PluginFeatureAccess, post an EventBus
 * event and log analytics. Pause, resume and scene-change events go to ObreViaService when
 * shouldStartService allows it. Only pause and resume fall back to GameEventDispatcher when the
 * service is not started; a refused scene change is dropped.
 */
package com.samsung.android.game.obrevia.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.util.Log
import app.obrevia.AnalyticsLogger
import app.obrevia.PackageContextCache
import app.events.EventBus
import app.events.PluginInstalledEvent
import app.events.PluginUninstalledEvent
import dispatch.GameEventDispatcher
import app.util.getNotificationManager
import com.samsung.android.game.obrevia.service.ObreViaService
import obrevia.plugin.PluginFeatureAccess
import obrevia.plugin.PluginCatalogue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GosEventReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "ObreVia-GosEventReceiver"

        /**
         * These must equal the "type" extra exactly; any other value matches no branch of the when
         * and is ignored without a log.
         */
        private const val EVENT_GAME_PAUSED = "GAME_PAUSED"
        private const val EVENT_GAME_RESUMED = "GAME_RESUMED"
        private const val EVENT_GAME_SCENE_CHANGED = "GAME_SCENE_CHANGED"
        private const val EVENT_MONITORED_APP_INSTALLED = "MONITORED_APP_INSTALLED"
        private const val EVENT_MONITORED_APP_UNINSTALLED = "MONITORED_APP_UNINSTALLED"

        private const val PARAM_TYPE = "type"
        private const val PARAM_PACKAGE_NAME = "pkgName"
        /**
         * The same literal key is reused as the service intent extra in startObreViaService.
         */
        private const val PARAM_EXTRA_JSON = "extraJsonparm"
        private const val PARAM_IS_CREATE = "isCreate"

        /**
         * These are sent to the service as the int "eventType" extra.
         */
        private const val SERVICE_EVENT_TYPE_PAUSED = 1
        private const val SERVICE_EVENT_TYPE_RESUMED = 0
        private const val SERVICE_EVENT_TYPE_SCENE_CHANGED = 11
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d(TAG, "onReceive, intent=$intent")
        intent ?: run {
            Log.e(TAG, "Intent is null")
            return
        }

        val eventType = intent.getStringExtra(PARAM_TYPE)
        if (TextUtils.isEmpty(eventType)) {
            Log.e(TAG, "Intent type is invalid")
            return
        }

        // orEmpty turns a missing extra into "", so the single isEmpty check rejects both the
        // missing and the empty cases.
        val pkgName = intent.getStringExtra(PARAM_PACKAGE_NAME).orEmpty()
        if (TextUtils.isEmpty(pkgName)) {
            Log.e(TAG, "PackageName is null")
            return
        }

        Log.i(TAG, "handleSubscribedEventsFromGos. type : $eventType pkg : $pkgName")
        val extraJson = intent.getStringExtra(PARAM_EXTRA_JSON)
        // String?.toBoolean() is true only for "true" in any case: "TRUE" gives true, while "1" or
        // a missing extra gives false.
        val isCreate = intent.getStringExtra(PARAM_IS_CREATE).toBoolean()

        // The dispatcher is obtained on the receiving thread before the coroutine starts.
        val dispatcher = GameEventDispatcher.getInstance(context)
        // A fresh scope is created per broadcast and no handle to the job is kept. onReceive
        // returns before this block runs on the Default dispatcher.
        CoroutineScope(Dispatchers.Default).launch {
            Log.i(TAG, "scope.launch ${Thread.currentThread().name}")
            // Only SecurityException and IllegalStateException are caught. Any other exception
            // escapes the coroutine.
            try {
                when (eventType) {
                    EVENT_MONITORED_APP_INSTALLED -> {
                        Log.i(
                            TAG,
                            "EVENT_MONITORED_APP_INSTALLED ${Thread.currentThread().name}"
                        )
                        handlePluginInstalled(context, pkgName)
                    }

                    EVENT_MONITORED_APP_UNINSTALLED -> {
                        Log.i(
                            TAG,
                            "EVENT_MONITORED_APP_UNINSTALLED ${Thread.currentThread().name}"
                        )
                        handlePluginUninstalled(context, pkgName)
                    }

                    EVENT_GAME_PAUSED -> {
                        Log.i(TAG, "EVENT_GAME_PAUSED ${Thread.currentThread().name}")
                        handleGamePaused(context, pkgName, dispatcher)
                    }

                    EVENT_GAME_RESUMED -> {
                        Log.i(TAG, "EVENT_GAME_RESUMED ${Thread.currentThread().name}")
                        handleGameResumed(context, pkgName, isCreate, dispatcher)
                    }

                    EVENT_GAME_SCENE_CHANGED -> {
                        Log.i(TAG, "EVENT_GAME_SCENE_CHANGED ${Thread.currentThread().name}")
                        startObreViaService(
                            context,
                            SERVICE_EVENT_TYPE_SCENE_CHANGED,
                            false,
                            pkgName,
                            extraJson
                        )
                    }
                }
            } catch (e: SecurityException) {
                Log.e(TAG, Log.getStackTraceString(e))
            } catch (e: IllegalStateException) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Returns false without starting anything when shouldStartService says no, or when the
     * platform refuses the start. Callers use false to handle the event themselves.
     */
    private fun startObreViaService(
        context: Context,
        eventType: Int,
        isCreate: Boolean,
        pkgName: String,
        extraJsonparam: String?
    ): Boolean {
        // When this returns false, nothing is started and callers take their own fallback path.
        if (!shouldStartService(context)) {
            return false
        }

        val serviceIntent = Intent(context, ObreViaService::class.java)
        // The service reads these extras; isCreate is true only when it comes from a resume.
        serviceIntent.action = "com.samsung.android.game.obrevia.GAMELABS_SERVICE"
        serviceIntent.putExtra("eventType", eventType)
        serviceIntent.putExtra("isCreate", isCreate)
        serviceIntent.putExtra("pkgName", pkgName)
        serviceIntent.putExtra("extraJsonparm", extraJsonparam)
        try {
            // An IllegalStateException thrown here is turned into false so pause or resume can
            // fall back. A SecurityException is not caught here; it reaches the catch in
            // onReceive, so no fallback runs.
            context.startForegroundService(serviceIntent)
        } catch (e: IllegalStateException) {
            Log.e(TAG, Log.getStackTraceString(e))
            return false
        }
        return true
    }

    private fun handleGamePaused(
        context: Context,
        pkgName: String,
        listener: GameEventDispatcher
    ) {
        // The analytics event is logged before the service attempt, whatever the outcome.
        AnalyticsLogger.logEvent("game_pause")
        if (!startObreViaService(context, SERVICE_EVENT_TYPE_PAUSED, false, pkgName, null)) {
            // The dispatcher is called only when the service did not start.
            listener.onGamePaused(context.applicationContext, pkgName)
        }
    }

    private fun handleGameResumed(
        context: Context,
        pkgName: String,
        isCreate: Boolean,
        listener: GameEventDispatcher
    ) {
        AnalyticsLogger.logEvent("game_resume")
        // Resume is the only event that forwards the real isCreate value; the fallback call below
        // does not receive it.
        if (!startObreViaService(context, SERVICE_EVENT_TYPE_RESUMED, isCreate, pkgName, null)) {
            listener.onGameResumed(context.applicationContext, pkgName)
        }
    }

    private fun shouldStartService(context: Context): Boolean {
        // A new PluginCatalogue is built on every check.
        val isEnable = PluginCatalogue(context).hasEnabledPlugins()
        val mgr: NotificationManager? = context.getNotificationManager()
        // A null manager yields an empty array, so isNotiActive is false; only an active
        // notification with id 2000 counts.
        val isNotiActive: Boolean = (mgr?.activeNotifications ?: arrayOf<StatusBarNotification>())
            .any { it.id == 2000 }

        Log.d(TAG, "shouldStartService isEnable=$isEnable, isNotiActive=$isNotiActive")
        // Either condition is enough. For example, with no enabled plugins but notification 2000
        // showing, this returns true and the service starts.
        return isEnable || isNotiActive
    }

    private fun handlePluginInstalled(context: Context, pkgName: String) {
        Log.d(TAG, "handleSubscribedEventsFromGos: installed $pkgName")
        // Feature access is recomputed before the install event is posted.
        PluginFeatureAccess.setAccessibleFeatures(context)
        EventBus.postAsync(PluginInstalledEvent(pkgName))
        // Analytics
        AnalyticsLogger.logEventWithParams(
            "plugin_install",
            mapOf("plugin" to pkgName)
        )
    }

    private fun handlePluginUninstalled(context: Context, pkgName: String) {
        Log.d(TAG, "handleSubscribedEventsFromGos: uninstalled $pkgName")
        // Analytics
        AnalyticsLogger.logEventWithParams(
            "plugin_uninstall",
            mapOf("plugin" to pkgName)
        )
        // remove plugins
        PluginFeatureAccess.disablePackage(context, pkgName)
        // Access is recomputed only after the package is disabled, so the uninstalled package's
        // features are left out.
        PluginFeatureAccess.setAccessibleFeatures(context)
        // Remove cache
        PackageContextCache.evictContext(pkgName)
        // The bus event is posted last, after the features are updated and the cached context is
        // evicted.
        EventBus.postAsync(PluginUninstalledEvent(pkgName))
    }
}
