// Start flow of the floating panel: a game session on the device (overlay permission granted, the
// Frame Counter stand-in plugin enabled), the plugin pushes its panel settings, and the overlay
// windows are drawn to PNG files: the handle, then the opened list with the plugin's row.
package host

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import com.samsung.android.game.obrevia.R
import floating.settings.FloatingSettings
import floating.settings.FloatingSettingsButton
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Used by ProgramStart for its floating flow.
 */
object FloatingPanelShot {
    private const val GAME = "com.example.game"

    /** Runs the session and returns the PNG files written into [dir]. */
    fun shoot(app: Application, dir: File): List<File> {
        // Overlay permission is granted, so the panel can add its windows.
        ShadowSettings.setCanDrawOverlays(true)
        // The plugin packages are installed, and a Frame Counter row is marked installed,
        // available and enabled, so the game session has a plugin for the panel.
        PluginPackages.install(app)
        PluginDatabaseHelper.getInstance(app).addPlugin(PluginDbItem("Frame Counter", PluginPackages.FRAME_COUNTER).apply {
            installed = 1
            available = 1
            enabled = 1
        })
        // Records what reaches the plugin; its events are printed before the game stops.
        val plugin = RecordingPluginListener()
        val events = gameEvents(app)
        events.onGameStarted(app, GAME)
        val settings = FloatingSettings(
            R.drawable.game_plugins_floating,
            listOf(FloatingSettingsButton(eventIdStr = "fps", buttonType = 1, text = "FPS"))
        )
        // The settings are pushed as from the plugin. The listener view maps its package to the
        // recorder, so panel events reach it.
        events.getFloatingSettingsFeature().updatePluginSettings(PluginPackages.FRAME_COUNTER, settings,
            PluginListenerView(mutableMapOf(PluginPackages.FRAME_COUNTER to plugin)))
        // 1500 ms of main looper time lets the windows be added and laid out.
        settle(app, 1500)
        val files = mutableListOf<File>()
        // The handle is the attached window that holds the main icon holder. Without it, no
        // picture is written and an empty list is returned.
        val handle = windows(app).firstOrNull { it.findViewById<View>(R.id.fl_main_icon_holder) != null }
            ?: return files
        files += draw(handle, File(dir, "floating-handle.png"))
        val holder = handle.findViewById<View>(R.id.fl_main_icon_holder)
        // Screen coordinates of the holder; the touch lands 1 px inside its top-left corner.
        val location = IntArray(2).also { holder.getLocationOnScreen(it) }
        val time = SystemClock.uptimeMillis()
        // A down and then an up 50 ms later at the same point make a tap, the panel's way to open
        // its list.
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, location[0] + 1f, location[1] + 1f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, location[0] + 1f, location[1] + 1f, 0))
        settle(app, 1000)
        // The list picture is written only if some window shows the plugin list as visible.
        windows(app).firstOrNull { it.findViewById<RecyclerView>(R.id.rv_plugins)?.visibility == View.VISIBLE }
            ?.let { files += draw(it, File(dir, "floating-list.png")) }
        println("Floating panel: events to the plugin ${plugin.events.map { it.second }}")
        // The game is stopped and given 300 ms so the panel's teardown runs before the method
        // returns.
        events.onGameStopped(app, GAME)
        settle(app, 300)
        return files
    }

    /**
     * All views the window manager holds that are still attached to a window.
     */
    private fun windows(app: Application): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .views.filter { it.isAttachedToWindow }

    /**
     * Advances the main looper in 20 ms steps, ms/20 times (1500 gives 75 steps). A short real
     * sleep in each step gives background threads time to post their work.
     */
    private fun settle(app: Application, ms: Long) {
        repeat((ms / 20).toInt()) {
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    private fun draw(view: View, file: File): File {
        // At least 1x1, since a view that was never laid out has a zero size, which createBitmap
        // refuses.
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
        return file
    }
}
