/*
 * Holds the single app-wide dispatcher, created lazily from the application context, and forwards
 * each lifecycle callback to four features in fixed list order. On a game start, each feature gets
 * game-started, start and resume in that order before the next feature is called. A stop gives
 * game-stopped and then pause. The paused and resumed entry points reuse the stop and start paths,
 * so they fire exactly the same callbacks.
 */
package dispatch

import android.content.Context
import android.util.Log
import app.plugin.callback.PluginCallback
import app.screenshot.ScreenshotFeature
import floating.settings.FloatingSettingsFeature
import game.brightness.BrightnessFeature
import recording.RecordingFeature

/**
 * The one receiver of game lifecycle events (from ObreViaService, or from GosEventReceiver when
 * the service is not started). Fans each event out to the features' PluginCallback slots.
 */
class GameEventDispatcher private constructor(context: Context) {
    /**
     * Kept in its own field besides the list, so getFloatingSettingsFeature returns the same
     * instance that receives events.
     */
    private val floatingSettings = FloatingSettingsFeature(context)
    private val features: List<PluginCallback> =
        listOf(floatingSettings, ScreenshotFeature, RecordingFeature, BrightnessFeature)

    internal fun getFloatingSettingsFeature(): FloatingSettingsFeature = floatingSettings

    fun onGameStarted(context: Context, pkg: String?) {
        Log.i(TAG, "onGameStarted $pkg")
        features.forEach {
            it.onGameStarted(context, pkg)
            it.onStart(context, pkg)
            it.onResume(context, pkg)
        }
    }

    fun onGameStopped(context: Context, pkg: String?) {
        Log.i(TAG, "onGameStopped $pkg")
        features.forEach {
            it.onGameStopped(context, pkg)
            it.onPause(context, pkg)
        }
    }

    fun onPluginDisconnected(context: Context, pkg: String?) {
        Log.i(TAG, "onPluginDisconnected $pkg")
        features.forEach { it.onPluginDisconnected(context, pkg) }
    }

    /** Touch lock (auto-lock) during a game. */
    fun onTouchLock(context: Context) {
        features.forEach { it.onTouchLock(context) }
    }

    /** Touch unlock during a game. */
    fun onTouchUnlock(context: Context) {
        features.forEach { it.onTouchUnlock(context) }
    }

    /** GOS game pause without the service: the game stops. */
    fun onGamePaused(context: Context, pkg: String?) = onGameStopped(context, pkg)

    /** GOS game resume without the service: the game starts. */
    fun onGameResumed(context: Context, pkg: String?) = onGameStarted(context, pkg)

    companion object {
        private const val TAG = "ObreVia-GameEventDispatcher"

        @Volatile
        private var instance: GameEventDispatcher? = null

        @JvmStatic
        fun getInstance(context: Context?): GameEventDispatcher =
            instance ?: synchronized(this) {
                // Double-checked creation. A null context is accepted only once the instance
                // exists; on the first call it throws NullPointerException.
                instance ?: GameEventDispatcher(context!!.applicationContext).also { instance = it }
            }

        /** The dispatcher if it exists already. */
        @JvmStatic
        fun peekInstance(): GameEventDispatcher? = instance
    }
}
