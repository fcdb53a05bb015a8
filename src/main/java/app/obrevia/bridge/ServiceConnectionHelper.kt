/*
 * Routes game and plugin lifecycle events, given as type strings, either to a foreground
 * ObreViaService start or to handling in this process. For resume, pause and scene changes,
 * shouldStartService first decides whether the service runs at all. If it does, the service gets
 * an intent with the event code and details. When that start is skipped or refused, resume and
 * pause go to GameEventDispatcher instead. Install and uninstall events update plugin feature
 * access, the context cache and analytics, then post an async EventBus event.
 */
package app.obrevia.bridge

import android.content.Context
import android.content.Intent
import android.util.Log
import app.events.EventBus
import app.events.PluginInstalledEvent
import app.events.PluginUninstalledEvent
import app.obrevia.AnalyticsLogger
import app.obrevia.PackageContextCache
import app.obrevia.PluginUtil
import app.util.getNotificationManager
import com.samsung.android.game.obrevia.service.ObreViaService
import obrevia.plugin.PluginFeatureAccess
import obrevia.plugin.PluginCatalogue
import dispatch.GameEventDispatcher

object ServiceConnectionHelper {

    private const val TAG = "ObreVia-ServiceConnectionHelper"

    @JvmStatic
    fun handleSubscribedEvents(
        context: Context,
        type: String,
        pkgName: String,
        extraParams: String?,
        isCreate: Boolean,
        user: Int
    ) {
        // Only SecurityException and IllegalStateException are caught and logged; other exceptions
        // propagate, and an unrecognised type does nothing.
        try {
            when (type) {
                "GAME_SCENE_CHANGED" -> {
                    // Scene changes go out as event code 11 with user 0 and isCreate false,
                    // whatever user was passed. They have no in-process fallback when the service
                    // does not start.
                    startServiceForEvent(context, 11, pkgName, extraParams)
                }

                "GAME_RESUMED" -> {
                    // With immersive mode on, a resume is only logged: no analytics, no service
                    // start and no dispatcher call.
                    if (PluginUtil.isGameImmersiveModeOn(context)) {
                        Log.d(TAG, "isPriorityModeOn: true!")
                    } else {
                        AnalyticsLogger.logEvent("game_resume")
                        // Resume uses event code 0 and forwards the caller's isCreate; pause uses
                        // code 1 with isCreate false.
                        if (!startObreViaService(
                                context, 0, isCreate, user,
                                pkgName, null
                            )
                        ) {
                            GameEventDispatcher.getInstance(context).onGameResumed(
                                context.applicationContext,
                                pkgName
                            )
                        }
                    }
                }

                "GAME_PAUSED" -> {
                    AnalyticsLogger.logEvent("game_pause")
                    if (!startObreViaService(context, 1, false, user, pkgName, null)) {
                        GameEventDispatcher.getInstance(context).onGamePaused(
                            context.applicationContext,
                            pkgName
                        )
                    }
                }

                "MONITORED_APP_INSTALLED" -> {
                    Log.d(TAG, "handleSubscribedEventsFromGos: installed " + pkgName)
                    PluginFeatureAccess.setAccessibleFeatures(context)
                    EventBus.postAsync(
                        PluginInstalledEvent(
                            pkgName
                        )
                    )
                    AnalyticsLogger.logEventWithParams(
                        "plugin_install",
                        mapOf("plugin" to pkgName)
                    )
                }

                "MONITORED_APP_UNINSTALLED" -> {
                    Log.d(TAG, "handleSubscribedEventsFromGos: uninstalled $pkgName")
                    AnalyticsLogger.logEventWithParams(
                        "plugin_uninstall",
                        mapOf("plugin" to pkgName)
                    )
                    // The package is disabled before accessible features are recomputed. The
                    // uninstall event is posted last, after the cached context is evicted.
                    PluginFeatureAccess.disablePackage(context, pkgName)
                    PluginFeatureAccess.setAccessibleFeatures(context)
                    PackageContextCache.evictContext(pkgName)
                    EventBus.postAsync(PluginUninstalledEvent(pkgName))
                }
            }
        } catch (e: SecurityException) {
            Log.e(TAG, Log.getStackTraceString(e))
        } catch (e: IllegalStateException) {
            Log.e(TAG, Log.getStackTraceString(e))
        }
    }

    /**
     * 게임랩 런처 서비스 접속
     */
    fun startObreViaService(
        context: Context,
        eventType: Int,
        isCreate: Boolean,
        user: Int,
        pkgName: String?,
        extraJson: String?,
    ): Boolean {
        // Returning false here means no intent is built, and the caller falls back to in-process
        // handling.
        if (!shouldStartService(context)) {
            return false
        }
        val intent = Intent(context, ObreViaService::class.java).apply {
            action = "com.samsung.android.game.obrevia.GAMELABS_SERVICE"
            putExtra("eventType", eventType)
            putExtra("isCreate", isCreate)
            putExtra("userId", user)
            putExtra("pkgName", pkgName)
            putExtra("extraJsonparm", extraJson)
        }
        // As a foreground service start, the platform requires the service to call startForeground
        // promptly. A start the platform refuses (the app in the background) returns false, so the
        // caller handles the event in-process.
        try {
            context.startForegroundService(intent)
        } catch (e: IllegalStateException) {
            Log.e(TAG, Log.getStackTraceString(e))
            return false
        }
        return true
    }

    fun shouldStartService(context: Context): Boolean {
        // Returns true if any plugin is enabled or a notification with id 2000 is active; without
        // a NotificationManager only the plugin check counts. For example, with no enabled plugins
        // but notification 2000 showing, the service still starts.
        val isEnable = PluginCatalogue(context).hasEnabledPlugins()
        var isNotiActive = false
        context.getNotificationManager()?.let { notificationManager ->
            isNotiActive = notificationManager.activeNotifications
                .any { it.id == 2000 }
        }
        Log.d(TAG, "shouldStartService isEnable=$isEnable, isNotiActive=$isNotiActive")
        return isEnable || isNotiActive
    }

    //supporting function for startObreViaService

    //for GAME_SCENE_CHANGED event
    fun startServiceForEvent(
        context: Context,
        eventType: Int,
        pkgName: String,
        extraJson: String?
    ): Boolean {
        return startObreViaService(
            context, eventType, false, 0, pkgName, extraJson
        )
    }
}
