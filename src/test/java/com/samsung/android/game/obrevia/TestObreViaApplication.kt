/*
 * Extends the real application only to run Device.install ahead of its start, and stays open so
 * tests can extend it further.
 */
package com.samsung.android.game.obrevia

import host.Device

/**
 * The application Robolectric creates for the manifest's ObreViaApplication: the device's hosts
 * are installed first, so they exist when the app binds them.
 */
open class TestObreViaApplication : ObreViaApplication() {
    override fun onCreate() {
        Device.install(this)
        super.onCreate()
    }
}
