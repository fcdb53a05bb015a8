/*
 * Shows the app's about screen with the installed version, an update button and links to the
 * open-source licenses, the privacy policy and the terms. The activity is the view for an
 * AboutPresenter. onInit builds the views, creates the presenter, attaches itself to it and hands
 * it the device parameters from buildDeviceInfo. Every onResume then asks the presenter to refresh
 * through showPluginList. The presenter updates the screen through the AboutView callbacks. It
 * also supplies, through openIntent, the intent that a later tap on the update button launches.
 */
package com.samsung.android.game.obrevia.ui.main.oneui.about

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.about.AboutPresenter
import app.about.AboutPresenterImpl
import app.about.AboutView
import app.about.StoreRequestParams
import app.obrevia.AnalyticsLogger
import app.obrevia.NetworkApiUtil as DeviceUtil
import app.obrevia.ObreViaPrefs
import app.obrevia.PackageUtils
import app.obrevia.ToastUtils
import app.obrevia.VersionUtil
import app.plugin.ui.PluginViewModel
import app.update.UpdateNotificationController
import com.samsung.android.game.obrevia.R
import base.BaseActivity
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope, so coroutines launched from the activity run on the main thread
 * under the job below.
 */
class AboutObreViaActivity : BaseActivity(), View.OnClickListener, AboutView, CoroutineScope {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope
     * itself.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun getLayoutId() = R.layout.about_game_lab_activity

    private lateinit var viewModel: PluginViewModel
    private lateinit var mPresenter: AboutPresenter
    private var wasRestored = false
    /**
     * Set only by openIntent. While it is null, a tap on the update button does nothing.
     */
    private var updateIntent: Intent? = null

    /**
     * Each view is looked up on first access and then cached, so none may be read before the
     * content view holding these ids is in place. initViews is the first reader.
     */
    private val tv_version by lazy { findViewById<TextView>(R.id.tv_version) }
    private val tv_latest_version by lazy { findViewById<TextView>(R.id.tv_latest_version) }
    private val but_update by lazy { findViewById<View>(R.id.but_update) }
    private val tv_open_src by lazy { findViewById<View>(R.id.tv_open_src) }
    private val tv_privacy by lazy { findViewById<View>(R.id.tv_privacy) }
    private val tv_tnc by lazy { findViewById<View>(R.id.tv_tnc) }
    private val progress by lazy { findViewById<View>(R.id.progress) }

    override fun setupActionBar() {
        super.setupActionBar()
        // Clears the action bar title so the bar shows no text.
        supportActionBar?.title = null
    }

    /**
     * Order matters: views and the presenter must exist before attachView, and the store request
     * parameters reach the presenter only after the view is attached. A restored state without the
     * "savedstate" flag reads as false.
     */
    override fun onInit(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            Log.d("SettingsActivity", "onCreate - savedInstance != null")
            wasRestored = savedInstanceState.getBoolean("savedstate", false)
        }
        initViews()
        initViewModel()
        initPresenter()
        mPresenter.attachView(this)

        mPresenter.setStoreRequestParams(buildDeviceInfo())
    }

    private fun initPresenter() {
        mPresenter =
            AboutPresenterImpl(this, packageManager, ObreViaPrefs.getInstance(applicationContext))
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[PluginViewModel::class.java]
    }

    private fun initViews() {
        // Starts with the plain version text. showInstallButton and hideDetails later rewrite this
        // same TextView.
        tv_version.text =
            getString(R.string.DAVINCI_GLAB_VERSION_PS, VersionUtil.getAppVersionName(this))
        tv_latest_version.text = getString(R.string.DAVINCI_GLAB_LATEST_VERSION)
        // The latest-version label and the progress view start hidden, and only presenter
        // callbacks change them afterwards.
        tv_latest_version.visibility = View.GONE
        but_update.setOnClickListener(this)
        tv_open_src.setOnClickListener(this)
        tv_privacy.setOnClickListener(this)
        tv_tnc.setOnClickListener(this)
        progress.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            // The analytics event is logged only when an update intent exists, so taps before the
            // presenter supplies one have no effect at all.
            R.id.but_update -> updateIntent?.let {
                AnalyticsLogger.logEvent("update_game_lab")
                startActivity(it)
            }
            R.id.tv_open_src -> {
                // Builds the intent from the application context with FLAG_ACTIVITY_NEW_TASK and
                // starts it from this activity. The privacy and terms branches below follow the
                // same pattern with the same boolean extra.
                val intent = Intent(applicationContext, OpenSourceLicenseActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("ABOUT_GAME_LAB", true)
                startActivity(intent)

            }
            R.id.tv_privacy -> {
                val intent = Intent(applicationContext, PrivacyPolicyActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("ABOUT_GAME_LAB", true)
                startActivity(intent)
            }
            R.id.tv_tnc -> {
                val intent = Intent(applicationContext, TermsAndConditionsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("ABOUT_GAME_LAB", true)
                startActivity(intent)
            }
        }
    }

    /**
     * Reverses showInstallButton: it hides the button and puts the plain version string back.
     */
    override fun hideDetails() {
        but_update.visibility = View.GONE
        tv_version.text =
            getString(R.string.DAVINCI_GLAB_VERSION_PS, VersionUtil.getAppVersionName(this))
    }

    /**
     * messageRes is a string resource id, and it is resolved to text before the toast is shown.
     */
    override fun showError(messageRes: Int) {
        ToastUtils.showToast(this, getString(messageRes))
    }

    /**
     * Makes the update button visible and swaps the version text for the new-version message built
     * from the installed version name.
     */
    override fun showInstallButton() {
        but_update.visibility = View.VISIBLE
        tv_version.text = getString(
            R.string.GPLUG_VERSION_STR_A_NEW_VERSION_IS_AVAILABLE_DOT,
            VersionUtil.getAppVersionName(this)
        )
    }

    override fun hideInstallButton() {
        tv_latest_version.visibility = View.VISIBLE
    }

    /**
     * Leaves the button alone and only posts the update notification (true) or dismisses it
     * (false).
     */
    override fun setInstallEnabled(enabled: Boolean) {
        if (enabled)
            UpdateNotificationController.showLabUpdateNotification(applicationContext)
        else
            UpdateNotificationController.dismissLabUpdate(applicationContext)
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showProgress() {
        tv_latest_version.visibility = View.GONE
    }

    override fun showDetails() {
        progress.visibility = View.VISIBLE
    }

    /**
     * Only stores the intent. Nothing opens until the user taps the update button.
     */
    override fun openIntent(intent: Intent) {
        updateIntent = intent
    }

    override fun onResume() {
        super.onResume()
        Log.d("SettingsActivity", "onResume")
        // Runs on every resume, including the first one after onInit, so the presenter is already
        // attached when this is called.
        mPresenter.showPluginList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_about, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base class gets the item first. App info is opened only when the base class returns
        // false.
        var result = super.onOptionsItemSelected(item)
        if (!result) {
            if (item.itemId == R.id.action_app_info) {
                result = true
                openAppInfo()
            }
        }
        return result
    }

    private fun openAppInfo() {
        // Opens the system settings for this package, named by the same literal that
        // buildDeviceInfo passes to StoreRequestParams.
        PackageUtils.openAppSettings(this, "com.samsung.android.game.obrevia")
    }

    /**
     * Collects device values into a StoreRequestParams with this app's package name first. The
     * argument order must match the StoreRequestParams constructor.
     */
    private fun buildDeviceInfo(): StoreRequestParams {
        val deviceId = DeviceUtil.getDeviceModel()
        val mcc = DeviceUtil.getMcc(this)
        val mnc = DeviceUtil.getMnc(this)
        val csc = DeviceUtil.getSalesCode()
        val sdkVer = DeviceUtil.getSdkVersion()
        val systemId = DeviceUtil.getBootTimeString()
        val pd = DeviceUtil.getSandboxFlag()
        return StoreRequestParams(
            "com.samsung.android.game.obrevia",
            deviceId,
            mcc,
            mnc,
            csc,
            sdkVer,
            systemId,
            pd
        )
    }
}
