/*
 * Follows the first start of the app through ProgramStart. A fresh install lands on the welcome
 * page with no agreement stored. Accepting stores EULA_ID_AGREED, logs a single tnc_accept event
 * and passes through StartActivity to MainActivity. The two legal links open their screens with
 * the HTML text rendered. Each step reads the started intent from Robolectric's application shadow
 * and builds the next activity by hand, because nothing launches the queued intents by itself.
 */
package com.samsung.android.game.gamelab.ui

import android.widget.TextView
import app.obrevia.ObreViaPrefs
import com.google.firebase.analytics.FirebaseAnalytics
import com.samsung.android.game.gamelab.ui.main.oneui.MainActivity
import com.samsung.android.game.gamelab.ui.main.oneui.welcome.WelcomePageActivity
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.ui.main.oneui.about.PrivacyPolicyActivity
import com.samsung.android.game.obrevia.ui.main.oneui.about.TermsAndConditionsActivity
import host.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = ObreViaPrefs.getInstance(app)

    @Test
    fun firstRunShowsTheWelcomePage() {
        val screen = ProgramStart.launch(app)

        assertTrue(screen is WelcomePageActivity)
        assertEquals("Welcome to ${app.getString(R.string.app_name)}",
            screen.findViewById<TextView>(R.id.welcomeTitle).text.toString())
        // Only opening the welcome page must not store the agreement.
        assertFalse(prefs.getBoolean("EULA_ID_AGREED", false))
    }

    @Test
    fun acceptStoresTheAgreementAndGoesOnThroughStartToTheMainScreen() {
        val welcome = ProgramStart.launch(app)
        // Drops the events logged while the welcome page opened, so the list below holds only what
        // the accept click logs.
        FirebaseAnalytics.instance.events.clear()

        welcome.findViewById<TextView>(R.id.acceptButton).performClick()

        assertTrue(prefs.getBoolean("EULA_ID_AGREED", false))
        assertEquals(listOf("tnc_accept"), FirebaseAnalytics.instance.events.map { it.name })
        assertTrue(welcome.isFinishing)
        val toStart = shadowOf(app).nextStartedActivity
        assertEquals(StartActivity::class.java.name, toStart.component?.className)
        // StartActivity decides during create: with the agreement stored, it starts MainActivity
        // and finishes.
        val start = Robolectric.buildActivity(StartActivity::class.java, toStart).create().get()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(start.isFinishing)
    }

    @Test
    fun theAgreementLinksOpenTheLegalScreensWithTheirTexts() {
        val welcome = ProgramStart.launch(app)
        val cases = listOf(
            Triple(R.string.DAVINCI_GLAB_PRIVACY_POLICY, PrivacyPolicyActivity::class.java, R.string.PRIVACY_POLICY_TEXT),
            Triple(R.string.GPLUG_TERMS_OF_SERVICE, TermsAndConditionsActivity::class.java, R.string.TERMS_AND_CONDITIONS_TEXT))
        for ((label, screenClass, textId) in cases) {
            // The label text identifies which link on the welcome page is tapped, and follow turns
            // the result into the opened screen, whose class is checked next.
            val screen = ProgramStart.follow(ProgramStart.tapLink(welcome, label))

            assertEquals(screenClass, screen.javaClass)
            val shown = screen.findViewById<TextView>(R.id.tv_description).text.toString()
            // the HTML is rendered: its first heading is there, its tags are not
            assertTrue(shown.startsWith(app.getString(label)))
            assertFalse(shown.contains("<p>"))
            // The raw string resource does hold <p> tags, so their absence from the view proves
            // the text was rendered and not stored as plain text.
            assertTrue(app.getString(textId).contains("<p>"))
        }
    }
}
