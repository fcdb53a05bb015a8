package app.plugin.callback

import android.content.Context

/**
 * Plugin lifecycle events. The install events carry the package name they concern.
 * GameEventDispatcher calls them as: onInit = touch lock, onInstallStarted = plugin disconnected,
 * onInstallSucceeded then onPause = game stopped, onInstallFailed then onStart, onResume = game
 * started, onDismiss = touch unlock.
 */
interface PluginCallback {
    fun onInit(context: Context)

    fun onInstallStarted(context: Context, packageName: String?) {}

    fun onInstallSucceeded(context: Context, packageName: String?) {}

    fun onInstallFailed(context: Context, packageName: String?) {}

    fun onDismiss(context: Context)

    fun onStart(context: Context, packageName: String?) {}

    fun onPause(context: Context, packageName: String?) {}

    fun onResume(context: Context, packageName: String?) {}
}
