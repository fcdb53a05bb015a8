package app.plugin.callback

import android.content.Context

/**
 * Plugin lifecycle events. The game and plugin events carry the package name they concern.
 * GameEventDispatcher calls onGameStarted, onStart and onResume when a game starts, and
 * onGameStopped then onPause when it stops.
 */
interface PluginCallback {
    fun onTouchLock(context: Context)

    fun onPluginDisconnected(context: Context, packageName: String?) {}

    fun onGameStopped(context: Context, packageName: String?) {}

    fun onGameStarted(context: Context, packageName: String?) {}

    fun onTouchUnlock(context: Context)

    fun onStart(context: Context, packageName: String?) {}

    fun onPause(context: Context, packageName: String?) {}

    fun onResume(context: Context, packageName: String?) {}
}
