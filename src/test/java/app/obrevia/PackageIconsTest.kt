/*
 * Robolectric tests for two icon helpers. Drawing a badge drawable into a larger bitmap must leave
 * the badge's own bitmap unrecycled. A package context must come back for an installed plugin
 * package and null for one that is not installed.
 */
package app.obrevia

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import host.PluginPackages
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The icons the app draws for games and plugins: the badge on a game's icon, a plugin's icon context. */
@RunWith(RobolectricTestRunner::class)
class PackageIconsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun badgeDrawnIntoAnIconLeavesTheBadgeDrawable() {
        val badge = BitmapDrawable(app.resources, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888))

        // The 24x24 badge is drawn into a 48x48 target; only the badge's state is checked
        // afterwards.
        BitmapUtils.drawDrawableInto(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888), badge)

        // the badge drawable is still shown elsewhere
        assertFalse(badge.bitmap.isRecycled)
    }

    @Test
    fun contextOfAPackageThatIsNotInstalledIsNull() {
        // The assertion needs FRAME_COUNTER to be installed in the test environment; the second
        // name is not installed.
        assertNotNull(PackageContextCache.getPackageContext(app, PluginPackages.FRAME_COUNTER))
        assertNull(PackageContextCache.getPackageContext(app, "com.example.not.installed"))
    }
}
