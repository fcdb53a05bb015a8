/*
 * Shows a welcome screen whose agreement sentence links its privacy-policy and terms phrases to
 * their own activities. The accept button stores the agreement and moves on to the start screen.
 * onPause and onResume toggle isPaused, and dispatchTouchEvent reads it to block input while the
 * screen is paused.
 */
package com.samsung.android.game.gamelab.ui.main.oneui.welcome

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import base.BaseActivity
import app.obrevia.AnalyticsLogger
import app.obrevia.ObreViaPrefs
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.gamelab.ui.StartActivity
import com.samsung.android.game.obrevia.ui.main.oneui.about.PrivacyPolicyActivity
import com.samsung.android.game.obrevia.ui.main.oneui.about.TermsAndConditionsActivity

class WelcomePageActivity : BaseActivity() {

    private var isPaused = false

    // Touches are swallowed while the activity is paused
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true marks the touch as consumed, so no child view receives it.
        return if (isPaused) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    override fun initialize(savedInstanceState: Bundle?) {

        findViewById<TextView?>(R.id.welcomeTitle)?.text = getString(R.string.GPLUG_WELCOME_TO_STR, getString(R.string.app_name))

        val p = resources.getString(R.string.DAVINCI_GLAB_PRIVACY_POLICY)
        val t = resources.getString(R.string.GPLUG_TERMS_OF_SERVICE)
        // The two phrases are formatted into the sentence, and the spans below are then placed by
        // searching for their text in the result.
        val str = resources.getString(R.string.DAVINCI_GLAB_WELCOME_AGREEMENTS_CONTENT, p, t)

        val ss = SpannableString(str)

        val pSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val i = Intent(this@WelcomePageActivity,
                        PrivacyPolicyActivity::class.java)
                // The link opens PrivacyPolicyActivity with the ABOUT_GAME_LAB extra set to true.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.putExtra("ABOUT_GAME_LAB", true)
                startActivity(i)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        // The span covers the first occurrence of the phrase. For example, a phrase found at index
        // 12 with length 14 is linked over characters 12 to 25.
        var idx = str.indexOf(p)
        ss.setSpan(pSpan, idx, idx + p.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val i = Intent(this@WelcomePageActivity,
                        TermsAndConditionsActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.putExtra("ABOUT_GAME_LAB", true)
                startActivity(i)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
            }
        }
        // idx is reused for the terms phrase, and its span is placed the same way as the privacy
        // span.
        idx = str.indexOf(t)
        ss.setSpan(tSpan, idx, idx + t.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val agreementTextView = findViewById<TextView>(R.id.agreementText)
        agreementTextView.setText(ss, TextView.BufferType.SPANNABLE)
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick methods, and the
        // transparent highlight hides the tap colour.
        agreementTextView.movementMethod = LinkMovementMethod.getInstance()
        agreementTextView.highlightColor = Color.TRANSPARENT

        val acceptButton = findViewById<Button>(R.id.acceptButton)
        acceptButton?.setOnClickListener { v -> onAcceptClicked(v) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    private fun onAcceptClicked(v: View) {
        AnalyticsLogger.logEvent("tnc_accept")
        val prefs = ObreViaPrefs.getInstance(applicationContext)
        // The flag is saved as EULA_ID_AGREED before StartActivity is launched. finish then
        // removes this screen, so Back does not return to it.
        prefs.putBoolean("EULA_ID_AGREED", true)

        startActivity(Intent(this, StartActivity::class.java))
        finish()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }
}
