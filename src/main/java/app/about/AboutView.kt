/*
 * Lists the display operations the About presenter drives: progress, errors, details, install
 * button and intent launch.
 */
package app.about

import android.content.Intent

interface AboutView {
    fun showProgress()
    fun hideProgress()
    fun showError(errorId: Int)
    fun showDetails()
    fun hideDetails()
    fun showInstallButton()
    fun hideInstallButton()
    fun openIntent(intent: Intent)
    fun setInstallEnabled(enabled: Boolean)
}
