// The program's start, as a phone does it: Robolectric (the app's host here) creates the
// manifest's Application (TestObreViaApplication installs the device's hosts first) and launches
// the launcher activity, follows the screens it opens, prints the screen reached with its visible
// texts and writes a PNG of it to the build folder (target/ unless -Dbuild.dir is given).
//   mvn -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.flow=FLOW]
// FLOW: launch (default: a first run shows the welcome page), agreed (EULA agreed before: the main
// screen), accept (tap Agree on the welcome page), privacy / terms (tap that link on it).
package host

import android.app.Activity
import android.app.Application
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
import com.samsung.android.game.obrevia.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ProgramStart {

    @Test
    fun start() {
        val flow = System.getProperty("start.flow") ?: "launch"
        val app = RuntimeEnvironment.getApplication()
        if (flow == "agreed") {
            ObreViaPrefs.getInstance(app).putBoolean("EULA_ID_AGREED", true)
        }
        var screen = launch(app)
        when (flow) {
            "launch", "agreed" -> {}
            "accept" -> {
                screen.findViewById<View>(R.id.acceptButton).performClick()
                screen = follow(screen)
            }
            "privacy" -> screen = follow(tapLink(screen, R.string.DAVINCI_GLAB_PRIVACY_POLICY))
            "terms" -> screen = follow(tapLink(screen, R.string.GPLUG_TERMS_OF_SERVICE))
            else -> throw IllegalArgumentException("unknown start.flow $flow")
        }
        show(screen, flow)
    }

    companion object {
        private val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()

        /** Starts the launcher activity of the app's package, as the phone's launcher does. */
        fun launch(app: Application): Activity {
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: throw IllegalStateException("no launcher activity")
            controllers.clear()
            return follow(start(intent))
        }

        /** Follows the activities started from [from] until none is started; returns the top one. */
        fun follow(from: Activity): Activity {
            var current = from
            repeat(10) {
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(current.application).nextStartedActivity ?: return current
                val previous = controllers.remove(current)
                if (previous != null) {
                    if (current.isFinishing) previous.pause().stop().destroy() else previous.pause().stop()
                }
                current = start(next)
            }
            return current
        }

        /** Taps the link of the welcome page's agreement text whose label is [labelId]. */
        fun tapLink(screen: Activity, labelId: Int): Activity {
            val textView = screen.findViewById<TextView>(R.id.agreementText)
            val text = textView.text as Spanned
            val label = screen.getString(labelId)
            text.getSpans(0, text.length, ClickableSpan::class.java)
                .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == label }
                .onClick(textView)
            return screen
        }

        @Suppress("UNCHECKED_CAST")
        private fun start(intent: Intent): Activity {
            val component = intent.component
                ?: intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager)
                ?: throw IllegalStateException("nothing handles $intent")
            val cls = Class.forName(component.className) as Class<Activity>
            val controller = Robolectric.buildActivity(cls, intent).setup()
            controllers[controller.get()] = controller
            return controller.get()
        }

        /** The texts of the shown TextViews (buttons and the action bar title included), in order. */
        fun visibleTexts(activity: Activity): List<String> {
            val texts = mutableListOf<String>()
            fun walk(view: View) {
                if (!view.isShown) return
                if (view is TextView && !view.text.isNullOrBlank()) texts += view.text.toString()
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
            walk(activity.window.decorView)
            return texts
        }

        private fun show(activity: Activity, flow: String) {
            val decor = activity.window.decorView
            val metrics = activity.resources.displayMetrics
            decor.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val dir = File(System.getProperty("build.dir") ?: "target").apply { mkdirs() }
            val png = File(dir, "start-$flow.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen reached: ${activity.javaClass.name}")
            visibleTexts(activity).forEach { println("  | $it") }
            println("Picture: ${png.absolutePath}")
        }
    }
}
