/*
 * Loads the privacy policy and terms texts from the string resources of the given context, so they
 * follow its resource configuration.
 */
package obrevia

import android.content.Context
import com.samsung.android.game.obrevia.R

/** The legal texts shown by the privacy policy and terms screens, as HTML string resources. */
object PolicyTexts {
    @JvmStatic
    fun getPrivacyPolicy(context: Context): String = context.getString(R.string.PRIVACY_POLICY_TEXT)

    @JvmStatic
    fun getTermsAndConditions(context: Context): String = context.getString(R.string.TERMS_AND_CONDITIONS_TEXT)
}
