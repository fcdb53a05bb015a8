/*
 * Drives an AboutView. attachView supplies the view, and showPluginList must come after it.
 * showPluginList changes the view's progress and detail state, then launches a coroutine on the
 * injected scope. That coroutine hides progress and passes this package's installed version code
 * to NetworkApiUtil.isUpdateAvailable. updateInstallState turns the answer into install-button
 * state and may navigate to the app's detail page.
 */
package app.about

import android.content.pm.PackageManager
import android.util.Log
import app.obrevia.ObreViaPrefs
import app.obrevia.NetworkApiUtil
import app.obrevia.PluginUtil
import app.obrevia.VersionUtil
import com.samsung.android.game.obrevia.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AboutPresenterImpl(
    private val mCoroutineScope: CoroutineScope,
    private val packageManager: PackageManager,
    private val mPreferenceHelper: ObreViaPrefs
) : AboutPresenter {

    /**
     * Reading this before attachView has run throws UninitializedPropertyAccessException, so
     * attachView has to be called first.
     */
    private lateinit var mAboutView: AboutView

    private lateinit var storeRequestParams: StoreRequestParams

    private var pluginCount = 0;

    override fun attachView(aboutView: AboutView) {
        Log.d("ObreVia-AboutPresenterImpl", "setView")
        this.mAboutView = aboutView
    }

    override fun showPluginList() {
        mAboutView.showDetails()
        mAboutView.showProgress()
        mAboutView.hideDetails()
        // The view calls in this block run on whatever dispatcher mCoroutineScope uses.
        mCoroutineScope.launch {
            // The plugin list is not queried; the count is always reset to 0
            pluginCount = 0
            if (pluginCount == R.string.DAVINCI_GLAB_GALAXY_APPS_UNAVAILABLE) {
                mAboutView.showError(pluginCount)
            }
            mAboutView.hideProgress()
            // The installed version code is read from packageManager, and NetworkApiUtil receives
            // it together with the preferences.
            val updateAvailable = NetworkApiUtil.isUpdateAvailable("com.samsung.android.game.obrevia",
                VersionUtil.getVersionCode(packageManager, "com.samsung.android.game.obrevia"), mPreferenceHelper)
            updateInstallState(updateAvailable)
        }
    }

    /**
     * Both branches finish with the install control enabled exactly when an update exists. A null
     * detail intent only skips the navigation.
     */
    private fun updateInstallState(updateAvailable: Boolean) {
        if (updateAvailable) {
            mAboutView.showProgress()
            mAboutView.showInstallButton()

            val intent = PluginUtil.getAppDetailIntent("com.samsung.android.game.obrevia");
            if (null != intent) {
                mAboutView.openIntent(intent)
            }
        } else {
            mAboutView.hideInstallButton();
            mAboutView.hideDetails()
        }
        mAboutView.setInstallEnabled(updateAvailable);
    }

    override fun setStoreRequestParams(storeRequestParams: StoreRequestParams) {
        this.storeRequestParams = storeRequestParams;
    }

    companion object {

    }
}
