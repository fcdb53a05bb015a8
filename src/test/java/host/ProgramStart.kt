// The program's start, as a phone does it: Robolectric (the app's host here) creates the
// manifest's Application (TestObreViaApplication installs the device's hosts first) and launches
// the launcher activity, follows the screens it opens, prints the screen reached with its visible
// texts and writes a PNG of it to the build folder (target/ unless -Dbuild.dir is given).
//   mvn -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.flow=FLOW]
// FLOW: launch (default: a first run shows the welcome page), agreed (EULA agreed before: the main
// screen), accept (tap Agree on the welcome page), privacy / terms (tap that link on it), game (the
// game service reports a game resumed, then paused: the calls the stand-in plugin gets), floating
// (the floating panel over a game: host/FloatingPanelShot.kt).
package host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.obrevia.ObreViaPrefs
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginDbItem
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.service.ObreViaService
import obrevia.plugin.PluginConnectionMapManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics make drawing into a Bitmap produce real pixels. The qualifiers fix the screen at
 * 360x760 dp at xhdpi (2x), so pictures are 720x1520 px.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ProgramStart {

    @Test
    fun start() {
        // The flow is chosen by a system property and is launch when unset; an unknown name fails
        // the test.
        val flow = System.getProperty("start.flow") ?: "launch"
        val app = RuntimeEnvironment.getApplication()
        // Written before the launch, so the first screen already sees the agreement.
        if (flow == "agreed") {
            ObreViaPrefs.getInstance(app).putBoolean("EULA_ID_AGREED", true)
        }
        var screen = launch(app)
        // The floating and game flows print their own results and return without a screen picture;
        // all other flows end in show.
        when (flow) {
            "launch", "agreed" -> {}
            "accept" -> {
                screen.findViewById<View>(R.id.acceptButton).performClick()
                screen = follow(screen)
            }
            "privacy" -> screen = follow(tapLink(screen, R.string.DAVINCI_GLAB_PRIVACY_POLICY))
            "terms" -> screen = follow(tapLink(screen, R.string.GPLUG_TERMS_OF_SERVICE))
            "floating" -> return FloatingPanelShot.shoot(app, outDir()).forEach { println("Picture: ${it.absolutePath}") }
            "game" -> return gameSession(app)
            else -> throw IllegalArgumentException("unknown start.flow $flow")
        }
        show(screen, flow)
    }

    companion object {
        /**
         * Maps each started activity to the controller that drives its lifecycle, so follow can
         * pause and stop the screen it leaves.
         */
        private val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()

        /** Starts the launcher activity of the app's package, as the phone's launcher does. */
        fun launch(app: Application): Activity {
            // The intent a phone's launcher would use; if there is no launcher activity, the run
            // fails.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: throw IllegalStateException("no launcher activity")
            // Controllers of an earlier launch are dropped.
            controllers.clear()
            // The launcher activity must belong to the app's own package; otherwise resolve gives
            // null and the !! fails.
            return follow(start(intent, resolve(intent)!!))
        }

        /** Follows the activities started from [from] until none is started; returns the top one. */
        fun follow(from: Activity): Activity {
            // Makes at most 10 hops. Each hop idles the main looper so the current screen makes
            // its pending starts, then takes the next started intent; the loop stops early when
            // none is pending.
            var current = from
            repeat(10) {
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(current.application).nextStartedActivity ?: return current
                val target = resolve(next)
                if (target == null) {
                    // a system screen (e.g. the permission dialog) has no activity here: the app stays on top
                    println("System screen requested over ${current.javaClass.simpleName}: ${next.action}")
                    // The same activity stays current, and the next hop checks for further starts.
                    return@repeat
                }
                val previous = controllers.remove(current)
                if (previous != null) {
                    // The screen being left is paused and stopped; it is destroyed only if it
                    // called finish, as on a phone.
                    if (current.isFinishing) previous.pause().stop().destroy() else previous.pause().stop()
                }
                current = start(next, target)
            }
            return current
        }

        /** Taps the link of the welcome page's agreement text whose label is [labelId]. */
        fun tapLink(screen: Activity, labelId: Int): Activity {
            val textView = screen.findViewById<TextView>(R.id.agreementText)
            val text = textView.text as Spanned
            val label = screen.getString(labelId)
            // Finds the clickable span whose covered text equals the label and clicks it; first
            // throws if no span matches.
            text.getSpans(0, text.length, ClickableSpan::class.java)
                .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == label }
                .onClick(textView)
            // The same screen is returned, and follow picks up whatever activity the click
            // started.
            return screen
        }

        /** The app's activity that the intent starts, or null for a screen of another package. */
        private fun resolve(intent: Intent): ComponentName? {
            val app = RuntimeEnvironment.getApplication()
            // Unresolved intents and activities of other packages both give null, which follow
            // treats as a system screen.
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: return null
            return if (info.packageName == app.packageName) ComponentName(info.packageName, info.name) else null
        }

        @Suppress("UNCHECKED_CAST")
        private fun start(intent: Intent, component: ComponentName): Activity {
            val cls = Class.forName(component.className) as Class<Activity>
            // setup() takes the activity through create, start and resume and makes it visible;
            // the controller is kept for the later pause and stop.
            val controller = Robolectric.buildActivity(cls, intent).setup()
            controllers[controller.get()] = controller
            return controller.get()
        }

        /** The texts of the shown TextViews (buttons and the action bar title included), in order. */
        fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

        private fun visibleTexts(root: View): List<String> {
            val texts = mutableListOf<String>()
            fun walk(view: View) {
                // A view that is not shown, because it or an ancestor is hidden, is skipped with
                // its whole subtree; blank texts are left out.
                if (!view.isShown) return
                if (view is TextView && !view.text.isNullOrBlank()) texts += view.text.toString()
                // Depth-first walk, with children visited in index order, so texts come out in
                // layout order.
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(root)
            return texts
        }

        /**
         * The build folder from -Dbuild.dir, or target, created if it is missing.
         */
        private fun outDir() = File(System.getProperty("build.dir") ?: "target").apply { mkdirs() }

        /**
         * A game session as the device's game service reports it, with the stand-in plugin turned
         * on by the main screen's toggle in an earlier run; prints the calls the plugin gets.
         */
        private fun gameSession(app: Application) {
            val game = "host.game.racer"
            val looper = shadowOf(Looper.getMainLooper())
            looper.idle()
            // Waits for the app's start before the plugin row is added.
            PluginServiceHost.awaitAppStart()
            val db = PluginDatabaseHelper.getInstance(app)
            // The row is installed and available but not yet enabled; the toggle below enables it.
            db.addPlugin(PluginDbItem("Frame Counter", PluginPackages.FRAME_COUNTER).apply { installed = 1; available = 1 })
            // The service is created directly, and its start commands are handed over by deliver
            // rather than by the system.
            val service = Robolectric.buildService(ObreViaService::class.java).create()
            looper.idle()
            // Starts recorded so far are dropped, so nextStartedService below sees only those that
            // the game events cause.
            shadowOf(app).clearStartedServices()
            var startId = 0
            fun deliver(intent: Intent) {
                // Each delivery gets the next start id (1, 2, 3 and so on) and then idles so the
                // service's posted work runs.
                service.withIntent(intent).startCommand(0, ++startId)
                looper.idle()
            }
            // the toggle: state written, the service started with pluginConfig (the plugin registers)
            db.setPluginEnabled(PluginPackages.FRAME_COUNTER, 1)
            deliver(Intent(app, ObreViaService::class.java).setAction("pluginConfig")
                .putExtra("pluginPkgName", PluginPackages.FRAME_COUNTER).putExtra("pluginState", true))
            PluginConnectionMapManager.clearConnections() // a later run: the toggle's connection is gone
            val plugin = PluginServiceHost.current
            println("Plugin ${PluginPackages.FRAME_COUNTER} turned on: ${plugin.calls}")
            // Cleared so each print shows only the calls of one step.
            plugin.calls.clear()
            // the start of ObreViaService that GosEventReceiver asks of the system, handed to the service
            fun deliverReceiverStart() {
                // Polls for up to 30 s for a start of ObreViaService. Starts of other services are
                // taken off the queue and skipped.
                val end = System.currentTimeMillis() + 30000
                while (System.currentTimeMillis() < end) {
                    looper.idle()
                    val next = shadowOf(app).nextStartedService
                    if (next == null) Thread.sleep(20)
                    else if (next.component?.className == ObreViaService::class.java.name) return deliver(next)
                }
                println("The receiver started no service")
            }
            // The game service reports the game resumed, and then the receiver's service start is
            // delivered.
            GosHost.current.gameResumed(game)
            deliverReceiverStart()
            println("Game $game resumed: the plugin got ${plugin.calls}")
            plugin.calls.clear()
            GosHost.current.gamePaused(game)
            deliverReceiverStart()
            println("Game $game paused: the plugin got ${plugin.calls}")
        }

        /** Lets the screen's background work (store, database, game service) land, up to 10 s. */
        private fun settle(activity: Activity) {
            // Each round idles and compares the visible texts of the screen and any open dialog
            // with the previous round. It returns once they stay equal for 10 rounds in a row
            // (about 1 s), or after 100 rounds of 100 ms.
            var last = emptyList<String>()
            var stable = 0
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                val texts = visibleTexts(activity) + (openDialog()?.let { visibleTexts(it.window!!.decorView) } ?: emptyList())
                stable = if (texts == last) stable + 1 else 0
                if (stable == 10) return
                last = texts
                Thread.sleep(100)
            }
        }

        /**
         * Only the latest dialog counts, and only while it is showing.
         */
        private fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

        private fun draw(view: View, width: Int, widthMode: Int, height: Int, heightMode: Int, canvas: Canvas) {
            // Measures and lays out the view with the given specs, then draws it centred. For
            // example, a dialog 600 px wide on a 720 px canvas is shifted 60 px right. The
            // save/restore pair keeps that shift from affecting later drawing.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            canvas.save()
            canvas.translate((canvas.width - view.measuredWidth) / 2f, (canvas.height - view.measuredHeight) / 2f)
            view.draw(canvas)
            canvas.restore()
        }

        private fun show(activity: Activity, flow: String) {
            settle(activity)
            val metrics = activity.resources.displayMetrics
            // The display size in pixels: 720x1520 with the class's qualifiers.
            val (w, h) = metrics.widthPixels to metrics.heightPixels
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            draw(activity.window.decorView, w, View.MeasureSpec.EXACTLY, h, View.MeasureSpec.EXACTLY, canvas)
            val dialog = openDialog()
            if (dialog != null) {
                // Black with alpha 0x99, about 60% opacity, drawn over the whole screen picture.
                canvas.drawColor(0x99000000.toInt()) // the dim behind a dialog
                // The dialog may take at most 90% of the width (648 of 720 px) and the full
                // height; it is sized by its content and then centred.
                draw(dialog.window!!.decorView, w * 9 / 10, View.MeasureSpec.AT_MOST, h, View.MeasureSpec.AT_MOST, canvas)
            }
            // The file name carries the flow, for example start-accept.png.
            val png = File(outDir(), "start-$flow.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen reached: ${activity.javaClass.name}")
            visibleTexts(activity).forEach { println("  | $it") }
            if (dialog != null) {
                println("Dialog shown over it:")
                visibleTexts(dialog.window!!.decorView).forEach { println("  | $it") }
            }
            println("Picture: ${png.absolutePath}")
        }
    }
}
