/*
 * Builds MainActivity in an application that reports a different manufacturer and expects the
 * maker check to finish the screen with its toast.
 */
package com.samsung.android.game.gamelab.ui.main.oneui

import com.samsung.android.game.obrevia.ObreViaApplication
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/**
 * The maker check reads Build.MANUFACTURER once, when its class loads, so this test asks for a
 * sandbox of its own (a class loader where that class has not loaded yet).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = NotSamsungDeviceTest.OtherMakerApp::class, instrumentedPackages = ["app.obrevia"])
class NotSamsungDeviceTest {
    class OtherMakerApp : ObreViaApplication() {
        override fun onCreate() {
            Device.install(this)
            // The manufacturer is set in the application's onCreate, before super.onCreate, so it
            // is already in place when the maker check's class loads and reads it.
            ShadowBuild.setManufacturer("Google")
            super.onCreate()
        }
    }

    @Test
    fun otherMakerIsRefused() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        assertEquals("Check on a Samsung Device", ShadowToast.getTextOfLatestToast())
    }
}
