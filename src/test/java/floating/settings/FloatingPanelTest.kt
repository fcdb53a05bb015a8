/*
 * Checks the floating settings panel that a game's start brings up, through the game event
 * dispatcher. Plugins push their button settings along with a listener view. The panel's windows
 * are read from the window manager shadow, and its coroutines on Dispatchers.Default and Main are
 * driven by settle and waitFor. A RecordingPluginListener collects the event-17 callbacks, which
 * floatingEvents filters by floating_settings_event_type. Each test enables FRAME_COUNTER first
 * and stops the game afterwards. The last test drives FloatingSettingsAdapter directly, binding
 * one view holder to two packages in turn.
 */
package floating.settings

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.floating.FloatingSettingsAdapter
import org.robolectric.RuntimeEnvironment
import app.obrevia.GsonHolder
import app.obrevia.ObreViaPrefs
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import com.samsung.android.game.obrevia.R
import host.gameEvents
import host.PluginListenerView
import host.PluginPackages
import host.RecordingPluginListener
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The floating settings panel over a game: handle, plugin rows, button taps, Hide. */
@RunWith(RobolectricTestRunner::class)
class FloatingPanelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val dispatcher get() = gameEvents(app)
    private val plugin = RecordingPluginListener()
    /**
     * Maps the plugin's package to the recording listener; every panel event for that plugin
     * reaches plugin.events.
     */
    private val view17 = PluginListenerView(mutableMapOf(PLUGIN to plugin))
    /**
     * One button with id fps, type 1 and text FPS; the same list also fills the rows built
     * directly in the adapter test.
     */
    private val settings = GsonHolder.gson.fromJson(
        """{"main_icon_res_id":2131165184,"buttons":[
            {"gameplugins_string_id":"fps","button_type":1,"gameplugins_content_text":"FPS"}]}""",
        FloatingSettings::class.java
    )

    @Before
    fun enabledPlugin() {
        PluginPackages.install(app)
        PluginDatabaseHelper.getInstance(app).addPlugin(PluginDbItem("Frame Counter", PLUGIN).apply {
            installed = 1
            available = 1
            enabled = 1
        })
    }

    @After
    fun stopGame() {
        // Stopping the game after every test, and settling, removes any panel windows before the
        // next test starts.
        dispatcher.onGameStopped(app, GAME)
        settle(500)
    }

    private fun settle(ms: Long = 100) {
        // coroutines of the panel run on Dispatchers.Default and Main
        repeat((ms / 20).toInt()) {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    /** Waits (up to 30 s) for the condition while the panel's coroutines run. */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            if (condition()) return true
            settle(40)
        }
        // The condition is checked one last time after the deadline, so a result that lands during
        // the final settle still counts.
        return condition()
    }

    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .views.filter { it.isAttachedToWindow }

    private fun handleWindow(): View? = windows().firstOrNull { it.findViewById<View>(R.id.fl_main_icon_holder) != null }

    private fun listWindow(): RecyclerView? =
        windows().firstNotNullOfOrNull { it.findViewById<RecyclerView>(R.id.rv_plugins) }?.takeIf { it.visibility == View.VISIBLE }

    private fun tap(root: View, target: View) {
        val location = IntArray(2)
        target.getLocationOnScreen(location)
        // The touch lands 1 px inside the target's top-left corner, in screen coordinates. Down
        // and up share that point and are 50 ms apart.
        val x = location[0] + 1f
        val y = location[1] + 1f
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Row of the list whose icon view carries the given package. */
    private fun row(list: RecyclerView, pkg: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<View>(R.id.iv_icon)?.tag == pkg }

    private fun floatingEvents(type: Int) = plugin.events.filter {
        // Keeps event-17 callbacks of one floating_settings_event_type. Opening the list gives
        // types 1 and 5, a button tap gives 2, and Hide gives 4.
        it.first == 17 && JSONObject(it.second!!).getInt("floating_settings_event_type") == type
    }

    private fun openList(): RecyclerView {
        val handle = handleWindow()!!
        tap(handle, handle.findViewById(R.id.fl_main_icon_holder))
        // Two rows are expected: the plugin's own row and the app's row holding Hide.
        assertTrue(waitFor { listWindow()?.childCount == 2 })
        return listWindow()!!
    }

    @Test
    fun pluginRowButtonReachesPluginAndGameStopHidesPanel() {
        ShadowSettings.setCanDrawOverlays(true)
        dispatcher.onGameStarted(app, GAME)
        waitFor { handleWindow() != null }
        // the handle window is added at game start and stays hidden until a plugin has a row
        assertNotNull(handleWindow())
        // The handle exists from the game's start, but stays GONE until a plugin has pushed
        // settings.
        assertEquals(View.GONE, handleWindow()!!.visibility)

        // updatePluginSettings returns true only while a game is running; the test without a game
        // gets false.
        assertTrue(dispatcher.getFloatingSettingsFeature().updatePluginSettings(PLUGIN, settings, view17))
        assertTrue(waitFor { handleWindow()?.visibility == View.VISIBLE })

        val list = openList()
        assertTrue(plugin.await { floatingEvents(1).isNotEmpty() && floatingEvents(5).isNotEmpty() } != null)
        val buttons = row(list, PLUGIN)!!.findViewById<RecyclerView>(R.id.rv_buttons)
        assertEquals(1, buttons.childCount)
        buttons.getChildAt(0).performClick()

        // The click carries the button's gameplugins_string_id, fps, back to the plugin.
        assertNotNull(plugin.await { it.first == 17 && JSONObject(it.second!!).optString("gameplugins_string_id") == "fps" })
        assertEquals(2, JSONObject(floatingEvents(2).single().second!!).getInt("floating_settings_event_type"))

        dispatcher.onGameStopped(app, GAME)
        // Stopping the game removes every panel window.
        assertTrue(waitFor { windows().isEmpty() })
    }

    @Test
    fun hideRowHidesPanelAndWritesPref() {
        ShadowSettings.setCanDrawOverlays(true)
        dispatcher.onGameStarted(app, GAME)
        dispatcher.getFloatingSettingsFeature().updatePluginSettings(PLUGIN, settings, view17)
        assertTrue(waitFor { handleWindow()?.visibility == View.VISIBLE })

        val list = openList()
        // the app's own row holds the Hide button
        row(list, app.packageName)!!.findViewById<RecyclerView>(R.id.rv_buttons).getChildAt(0).performClick()

        assertTrue(waitFor { windows().isEmpty() })
        // Hide also turns FLOATING_SHOW off, and reports event type 4 to the plugin.
        assertFalse(ObreViaPrefs.getInstance(app).getBoolean("FLOATING_SHOW", true))
        assertTrue(plugin.await { floatingEvents(4).isNotEmpty() } != null)
    }

    @Test
    fun withoutOverlayPermissionNothingIsShown() {
        ShadowSettings.setCanDrawOverlays(false)
        dispatcher.onGameStarted(app, GAME)
        dispatcher.getFloatingSettingsFeature().updatePluginSettings(PLUGIN, settings, view17)
        settle(500)

        assertTrue(windows().isEmpty())
        // Without the overlay permission no window is added, and FLOATING_SHOW is turned off.
        assertFalse(ObreViaPrefs.getInstance(app).getBoolean("FLOATING_SHOW", true))
    }

    @Test
    fun settingsPushedWithoutGameAreIgnored() {
        ShadowSettings.setCanDrawOverlays(true)
        assertFalse(dispatcher.getFloatingSettingsFeature().updatePluginSettings(PLUGIN, settings, view17))
        assertTrue(windows().isEmpty())
    }

    @Test
    fun rowShowingAnotherPackageReportsItsButtonsForThatPackage() {
        val clicks = mutableListOf<String>()
        val adapter = FloatingSettingsAdapter(object : FloatingSettingsAdapter.PluginActionListener {
            override fun onButtonClick(packageName: String, button: FloatingSettingsButton) { clicks += packageName }
        })
        val row = adapter.onCreateViewHolder(RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }, 0)
        // the list recycles the row for another plugin with a button of the same kind
        for (pkg in listOf(PLUGIN, app.packageName)) {
            // The same holder is bound first to the plugin and then to the app's package, each
            // with the one fps button.
            row.bind(FloatingSettingsAdapterItem(pkg, pkg, 0, settings.buttons))
            // A fixed 720 x 200 measure and layout gives the inner button list a child to click
            // without a window.
            row.itemView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            row.itemView.layout(0, 0, 720, 200)
            row.itemView.findViewById<RecyclerView>(R.id.rv_buttons).getChildAt(0).performClick()
        }
        // Each click reports the package of the holder's latest bind, in that order.
        assertEquals(listOf(PLUGIN, app.packageName), clicks)
    }

    companion object {
        private const val GAME = "com.example.game"
        private const val PLUGIN = PluginPackages.FRAME_COUNTER
    }
}
