// Stand-in for the device's game service (GOS, package com.samsung.android.game.gos, bound with
// action com.samsung.android.game.gos.IGosService). A plain host that answers the commands the app
// sends, keeps what it is told, and broadcasts the subscribed events as GOS does.
package host

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import com.samsung.android.game.gos.IGosService
import gos.GosServiceManager
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

class GosHost(private val app: Application) : IGosService.Stub() {
    /** Reply to perf_data_register; a test may set {"successful":false} (a "GOS Lite" device). */
    var registerReply = """{"successful":true}"""
    var availableFeatures = "gfi,clear_bg_process,siop_mode,dfs,resolution,limit_bg_network"

    /** Every command received, in order, with its JSON. */
    val commands = mutableListOf<Pair<String, String?>>()
    var subscription: JSONObject? = null
    var settableFeatures: String? = null
    var monitoredApps: List<String> = emptyList()
    val globalFlags = JSONObject()
    val packageData = mutableMapOf<String, JSONObject>()
    /** Packages GOS counts as games (get_package_names with category_code game). */
    val games = linkedSetOf<String>()
    var runningGame: String? = null

    @Synchronized
    override fun requestWithJson(command: String?, jsonParam: String?): String {
        commands += (command ?: "") to jsonParam
        val request = if (jsonParam.isNullOrEmpty()) JSONObject() else JSONObject(jsonParam)
        return when (command) {
            "perf_data_register" -> registerReply
            "subscribe_events" -> { subscription = request; ok() }
            "get_global_data" -> ok().put("available_features", availableFeatures).put("feature_flags", globalFlags).toString()
            "set_global_data" -> {
                val flags = request.optJSONObject("feature_flags") ?: JSONObject()
                flags.keys().forEach { globalFlags.put(it, flags.get(it)) }
                ok().toString()
            }
            "set_feature_accessibility" -> { settableFeatures = request.optString("settable_features"); ok().toString() }
            "set_monitored_apps" -> {
                monitoredApps = request.optString("package_names").split(",").filter { it.isNotBlank() }
                ok().toString()
            }
            "get_package_names" ->
                if (request.optString("category_code") == "game") ok().put("package_names", games.joinToString(",")).toString()
                else fail("unknown category")
            "set_package_data" -> {
                packageData[request.getString("package_name")] = request.optJSONObject("feature_flags") ?: JSONObject()
                ok().toString()
            }
            else ->
                if (command?.startsWith("perf_data_") == true) {
                    runningGame?.let { ok().put("package_name", it).toString() } ?: fail("no game session")
                } else fail("unknown command $command")
        }.toString()
    }

    private fun ok() = JSONObject().put("successful", true)
    private fun fail(reason: String) = JSONObject().put("successful", false).put("reason", reason).toString()

    fun gameResumed(pkg: String, isCreate: Boolean = true) { runningGame = pkg; games += pkg; send("GAME_RESUMED", pkg, isCreate) }
    fun gamePaused(pkg: String) { if (runningGame == pkg) runningGame = null; send("GAME_PAUSED", pkg, false) }
    fun sceneChanged(pkg: String, extraJson: String) = send("GAME_SCENE_CHANGED", pkg, false, extraJson)

    /** A monitored package was installed or removed; GOS reports only packages set by set_monitored_apps. */
    fun monitoredAppInstalled(pkg: String) = if (pkg in monitoredApps) send("MONITORED_APP_INSTALLED", pkg, false) else false
    fun monitoredAppUninstalled(pkg: String) = if (pkg in monitoredApps) send("MONITORED_APP_UNINSTALLED", pkg, false) else false

    /** Broadcasts one event to the subscriber, with String extras; false when not subscribed to it. */
    fun send(type: String, pkg: String, isCreate: Boolean, extraJson: String? = null): Boolean {
        val sub = subscription ?: return false
        if (type !in sub.optString("events").split(",")) return false
        val intent = Intent(sub.getString("intent_action_name"))
            .setPackage(app.packageName)
            .addFlags(sub.optInt("flags"))
            .putExtra("type", type)
            .putExtra("pkgName", pkg)
            .putExtra("isCreate", isCreate.toString())
        if (extraJson != null) intent.putExtra("extraJsonparm", extraJson)
        app.sendBroadcast(intent)
        return true
    }

    companion object {
        const val PACKAGE = "com.samsung.android.game.gos"
        const val ACTION = "com.samsung.android.game.gos.IGosService"
        const val VERSION_CODE = 450100000L
        const val VERSION_NAME = "4.5.10.0"

        /** The host of the running device (set by [install]). */
        lateinit var current: GosHost

        /** Installs the GOS package and makes a bind to its action reach this host. */
        @JvmStatic
        fun install(app: Application): GosHost {
            // A new process: no GOS client of an earlier run (tests share one class loader)
            GosServiceManager.instance = null
            val host = GosHost(app)
            current = host
            val pm = shadowOf(app.packageManager)
            val component = ComponentName(PACKAGE, GosHost::class.java.name)
            val appInfo = ApplicationInfo().apply { packageName = PACKAGE; flags = ApplicationInfo.FLAG_SYSTEM }
            pm.installPackage(PackageInfo().apply {
                packageName = PACKAGE
                versionName = VERSION_NAME
                longVersionCode = VERSION_CODE
                applicationInfo = appInfo
            })
            pm.addOrUpdateService(ServiceInfo().apply {
                packageName = PACKAGE; name = component.className; exported = true; applicationInfo = appInfo
            })
            pm.addIntentFilterForService(component, IntentFilter(ACTION))
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(ACTION).setPackage(PACKAGE), component, host)
            return host
        }
    }
}
