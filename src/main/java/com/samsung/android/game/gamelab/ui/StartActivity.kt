/*
 * Sends the launcher entry to one of two screens, then finishes so it does not stay in the back
 * stack.
 */
package com.samsung.android.game.gamelab.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.obrevia.ObreViaPrefs
import com.samsung.android.game.gamelab.ui.main.oneui.MainActivity
import com.samsung.android.game.gamelab.ui.main.oneui.welcome.WelcomePageActivity

/**
 * Launcher: shows nothing and routes by the EULA_ID_AGREED pref, which the welcome page writes on
 * accept: not agreed -> the welcome page, agreed -> the main screen.
 */
class StartActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing pref counts as not agreed, so until the flag is written the welcome page is
        // chosen.
        val agreed = ObreViaPrefs.getInstance(applicationContext).getBoolean("EULA_ID_AGREED", false)
        val next = if (agreed) MainActivity::class.java else WelcomePageActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
