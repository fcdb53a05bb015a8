package app.plugin.callback

import android.content.Context

/**
 * Plugin lifecycle events. The install events carry the package name they concern.
 */
interface PluginCallback {
    fun onInit(context: Context)

    fun onInstallStarted(context: Context, packageName: String)

    fun onInstallSucceeded(context: Context, packageName: String)

    fun onInstallFailed(context: Context, packageName: String)

    fun onDismiss(context: Context)
}
