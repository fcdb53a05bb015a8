/*
 * Robolectric tests that drive the service's binder as a plugin would. Setup waits for the test
 * app to start and stores Frame Counter as installed, available and enabled. It then binds the
 * service and hands the binder to the plugin host, whose query and queryBundle go through it. A
 * null reply means the command was refused or unknown. A JSON reply with successful false means
 * the command ran and failed.
 */
package app.obrevia.bridge

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import com.samsung.android.game.obrevia.service.ObreViaService
import com.samsung.gamelab.IGameLabService
import host.GosHost
import host.PluginPackages
import host.PluginPackages.FRAME_COUNTER
import host.PluginServiceHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The commands a plugin sends through the service's binder (queryValue / queryBundle). */
@RunWith(RobolectricTestRunner::class)
class PluginCommandsTest {
    /**
     * Getters, so each test reads the application and hosts current at that moment rather than at
     * construction.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val plugin: PluginServiceHost get() = PluginServiceHost.current
    private val db: PluginDatabaseHelper get() = PluginDatabaseHelper.getInstance(app)
    private lateinit var service: ObreViaService
    private lateinit var binder: IGameLabService

    @Before
    fun servedPlugin() {
        // Runs work already posted to the main looper before the plugin row and service are
        // created.
        shadowOf(Looper.getMainLooper()).idle()
        PluginServiceHost.awaitAppStart()
        // The state query below reads this row's enabled value back as 1.
        db.addPlugin(PluginDbItem("Frame Counter", FRAME_COUNTER).apply { installed = 1; available = 1; enabled = 1 })
        service = Robolectric.buildService(ObreViaService::class.java).create().get()
        binder = IGameLabService.Stub.asInterface(service.onBind(Intent()))
        plugin.service = binder
    }

    /**
     * A null reply stays null; otherwise it is parsed, so a reply that is not JSON fails the test.
     */
    private fun query(command: String, json: String? = null) = plugin.query(command, json)?.let { JSONObject(it) }

    /** A second plugin from the store, of the given category. */
    private fun otherPlugin(pkg: String, type: String): PluginServiceHost {
        // Installs the package with its name as label and gives it a database row of the given
        // plugin type. The returned host talks to the same binder; for "host.plugin.open" the
        // number passed is 10200 + 16 = 10216.
        PluginPackages.installPlugin(app, pkg, pkg, 1L, "1.0", Bundle())
        db.addPlugin(PluginDbItem(pkg, pkg).apply { installed = 1; enabled = 1; pluginType = type })
        return PluginServiceHost.install(app, pkg, 10200 + pkg.length).apply { service = binder }
    }

    @Test
    fun pluginAndGameQueries() {
        assertEquals(1, query("gameplugins_get_plugin_state", """{"package":"$FRAME_COUNTER"}""")!!.getInt("gameplugins_get_plugin_state"))
        // Once GosHost lists this package as a game, is_game and get_game_list answer from it.
        GosHost.current.games += "host.game.racer"
        val isGame = query("gameplugins_is_game", """{"package":"host.game.racer"}""")!!
        assertTrue(isGame.getBoolean("successful") && isGame.getBoolean("is_game"))
        assertEquals("host.game.racer", query("get_game_list")!!.getString("package_names"))
        assertTrue(query("gameplugins_get_all_installed_plugins_list")!!.getString("package_names").contains(FRAME_COUNTER))
        assertFalse(query("gfi_feature_supported")!!.getBoolean("gfi_feature_supported"))
        // errors: no package, a parameter that is no JSON, an unknown command; others go to GOS
        assertFalse(query("gameplugins_is_game", "{}")!!.getBoolean("successful"))
        // Text that is not a JSON object is refused by validation, so there is no reply at all.
        assertNull(plugin.query("gameplugins_is_game", "not json"))
        assertNull(plugin.query("gameplugins_no_such_command"))
        assertFalse(query("gos_only_command")!!.getBoolean("successful"))
    }

    @Test
    fun permissionsMap() {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val permissions = query("gameplugins_get_permissions")!!
        // The granted permission must read true; the other two keys only need to be present.
        assertTrue(permissions.getBoolean(android.Manifest.permission.RECORD_AUDIO))
        assertTrue(permissions.has("gameplugins_permission_write_settings"))
        assertTrue(permissions.has(android.Manifest.permission.SYSTEM_ALERT_WINDOW))
    }

    @Test
    fun notificationsShowClickAndCancel() {
        // Registering for event 13 first lets the listener receive the click event later.
        plugin.asPlugin { binder.registerListener(plugin.listener, """{"eventType":13}""") }
        val shown = query("gameplugins_show_notification", """{"gameplugins_string_id":"fps",
            "gameplugins_builder":{"gameplugins_content_title":"FPS","gameplugins_content_text":"60",
            "gameplugins_content_intent_action":"open_fps"}}""")!!
        assertTrue(shown.getBoolean("successful"))
        val id = shown.getInt("gameplugins_int_id")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).getNotification(id)
        assertEquals("FPS", posted.extras.getString("android.title"))
        assertEquals("fps", query("gameplugins_get_notifications")!!.getJSONArray("gameplugins_active_notifications")
            .getJSONObject(0).getString("gameplugins_string_id"))

        // the tap reaches the service, which tells the plugin (event 13)
        val click = shadowOf(posted.contentIntent).savedIntent
        // The intent saved in the content PendingIntent is delivered to onStartCommand directly,
        // as the tap would deliver it.
        service.onStartCommand(click, 0, 1)
        // await waits for a listener call with event 13; its payload carries the action set in the
        // builder.
        val event = JSONObject(plugin.listener.await { it.first == 13 }!!.second!!)
        assertEquals("open_fps", event.getString("gameplugins_intent_action"))

        assertTrue(query("gameplugins_cancel_notification", """{"gameplugins_string_id":"fps"}""")!!.getBoolean("successful"))
        assertNull(shadowOf(manager).getNotification(id))
        assertEquals(0, query("gameplugins_get_notifications")!!.getJSONArray("gameplugins_active_notifications").length())
        // The notification is already gone, so a second cancel fails.
        assertFalse(query("gameplugins_cancel_notification", """{"gameplugins_string_id":"fps"}""")!!.getBoolean("successful"))
        // A string id without a builder is refused.
        assertFalse(query("gameplugins_show_notification", """{"gameplugins_string_id":"x"}""")!!.getBoolean("successful"))
    }

    @Test
    fun providerSettingsAndBrightness() {
        val uri = "content://settings/system/screen_off_timeout"
        // The value is written through the set command, then read back both from the provider and
        // through the get command.
        assertTrue(query("gameplugins_set_provider_settings", """{"gameplugins_settings_provider_values":{"$uri":"60000"}}""")!!.getBoolean("successful"))
        assertEquals("60000", Settings.System.getString(app.contentResolver, "screen_off_timeout"))
        val read = query("gameplugins_get_provider_settings", """{"gameplugins_settings_provider_uris":["$uri"]}""")!!
        assertEquals("60000", read.getJSONObject("gameplugins_settings_provider_values").getString(uri))
        assertFalse(query("gameplugins_get_provider_settings", """{"gameplugins_settings_provider_uris":["content://media/x"]}""")!!.getBoolean("successful"))

        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 77)
        assertEquals(77, query("gameplugins_get_screen_brightness")!!.getInt("screen_brightness"))
    }

    @Test
    fun pluginStateAndPerfOutsideGame() {
        // Outside a game, the latest session query answers with response code 202.
        assertEquals(202, query("perf_data_get_latest_session_info")!!.getInt("response_code"))
        assertTrue(query("gameplugins_change_plugin_state", """{"enabled_state":false}""")!!.getBoolean("successful"))
        // Idling the main looper lets the posted state change run before the row and the recorded
        // calls are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, db.getPluginByPkgName(FRAME_COUNTER)!!.enabled)
        assertTrue("disable" in plugin.calls)
    }

    @Test
    fun openPluginsGetOnlyTheirCommands() {
        val open = otherPlugin("host.plugin.open", "open")
        // get_permissions is in the open allow-list and set_provider_settings is not, so the
        // second query comes back null. The secure-game bundle command is refused to this open
        // plugin as well.
        assertNotNull(open.query("gameplugins_get_permissions"))
        assertNull(open.query("gameplugins_set_provider_settings", "{}"))
        assertNull(open.queryBundle("gameplugins_get_secure_game_available", Bundle()))
    }

    @Test
    fun bundleCommands() {
        val available = plugin.queryBundle("gameplugins_get_secure_game_available", Bundle().apply { putString("package_name", FRAME_COUNTER) })!!
        // the device has no Secure Folder profile, so no game is in one
        assertFalse(available.getBoolean("successful"))
        // With no package_name, the reply has no successful key at all.
        assertFalse(plugin.queryBundle("gameplugins_get_secure_game_available", Bundle())!!.containsKey("successful"))
        // the sound stream goes only to the listed readers
        assertNotNull(plugin.queryBundle("get_sound_stream", null))
        // A second plugin gets no sound stream, even though its type is internal.
        assertNull(otherPlugin("host.plugin.other", "internal").queryBundle("get_sound_stream", null))
        assertNull(plugin.queryBundle("no_such_command", null))
    }
}
