/*
 * Runs the main plugin list screen: onStart gets a device id when one is available plus a country
 * code, and updatePluginList loads the plugin catalogue in a main-thread coroutine, hands it to
 * the adapter and to PluginFeatureAccess, and shows a settings badge, notifications and a
 * snackbar. Plugin package broadcasts, event bus plugin events and a successful gosClient bind all
 * lead back to refreshPluginList. Switch toggles pass through checkedChangeInterceptor and row
 * taps through onPluginItemClick, and both may show a dialog first. The flags
 * shouldUpdateMonitoredApps and shouldUpdateFeatureAccessibility are shared by these paths and
 * decide which PluginFeatureAccess steps the next applied list runs.
 */
package com.samsung.android.game.gamelab.ui.main.oneui

import app.plugin.AdapterUtil
import app.plugin.DividerDecoration
import app.plugin.PluginAdapter
import app.plugin.PluginItemToggleListener
import app.plugin.RoundedCornerDecoration
import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.setBadgeText
import androidx.appcompat.widget.SeslProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.seslSetFillBottomEnabled
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.service.ObreViaService
import com.samsung.android.game.obrevia.ui.base.SeslFrameRoundView
import com.samsung.android.game.obrevia.ui.main.ToggleInterceptorSwitch
import com.samsung.android.game.obrevia.ui.main.oneui.SettingsActivity
import com.samsung.android.game.gamelab.ui.main.oneui.pluginversions.PluginVersionsActivity
import com.samsung.android.game.gamelab.ui.permission.PermissionRequestActivity
import elsanor.CountryCodeListener
import elsanor.CountryCodeManager
import app.plugin2.PluginCommonItem
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginInternalItem
import app.events.EventBus
import app.events.GosListener
import app.events.PluginInstalledEvent
import app.events.PluginUninstalledEvent
import app.events.ThreadHelper
import app.util.canDrawOverlays
import app.util.hide
import app.util.show
import gos.GosFeatures
import gos.GosServiceManager
import app.launch.PluginConstants
import app.update.UpdateNotificationController
import app.permission.PermissionRequestController
import obrevia.plugin.PluginCatalogue
import obrevia.plugin.PluginFeatureAccess
import receiver.BroadcastEventReceiverBase
import app.obrevia.AnalyticsLogger
import app.obrevia.CommonUiUtil
import app.obrevia.DeviceChecks
import app.obrevia.DeviceManufacturer
import app.obrevia.ObreViaPrefs
import app.obrevia.InstallSourceResolver
import app.obrevia.OaidFetcher
import app.obrevia.PluginUtil
import app.obrevia.ToastUtils
import app.obrevia.NetworkApiUtil
import app.obrevia.VersionUtil
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The activity is its own CoroutineScope through MainScope, so every bare launch in this class
 * runs on the main thread. The cancel() call in onDestroy stops all of them, including a running
 * updateJob and the launches made from gosClient callbacks.
 */
class MainActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * The single-thread executor is created on first read of dispatcher. onDestroy closes it only
     * when isInitialized() is true, so an activity that finished early in onCreate, before
     * setupPluginList read it, never creates or closes one.
     */
    private val dispatcherLazy = lazy { Executors.newSingleThreadExecutor().asCoroutineDispatcher() }
    /**
     * Filled only by findViewCached and never cleared, so every view looked up through it stays
     * referenced for the life of the activity.
     */
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Set in onCreateOptionsMenu. Until then it is null, and showAppUpdateBadge skips the badge if
     * a list result arrives before the menu exists.
     */
    private var optionsMenu: Menu? = null
    private lateinit var mDatabaseHelper: PluginDatabaseHelper
    private lateinit var mPreferenceHelper: ObreViaPrefs
    private var pluginListAdapter: PluginAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Raised by the positive button of the switch-off dialog so that the toggle which follows
     * skips the enable notice once. applyInterception clears it on that skip, and
     * onPluginItemClick clears it before every row tap.
     */
    private var mIsNoticeDialogShown = false

    /**
     * Each dialog field holds the one dialog of its kind. The show methods dismiss or check the
     * held one before building another, and the dialogs' dismiss listeners set the field back to
     * null.
     */
    private var updateDialog: Dialog? = null
    private var pluginSwitchOffDialog: Dialog? = null
    private var enableNoticeDialog: Dialog? = null
    private var gosIncompatibleDialog: Dialog? = null
    private var overlayPermissionDialog: Dialog? = null
    private var gosUpdateDialog: Dialog? = null
    private var updatesSnackbar: Snackbar? = null
    /**
     * Set in onCreate before the device checks, so onResume and connectToGOS can use it even on
     * the paths that go on past those checks.
     */
    private var gosClient: GosServiceManager? = null

    /**
     * Raised in onPause and cleared in onResume. While it is set, dispatchTouchEvent swallows
     * every touch.
     */
    private var touchBlocked = false
    /**
     * Both flags are consumed by applyPluginList. Each one is cleared only when its
     * PluginFeatureAccess call reports success.
     */
    private var shouldUpdateMonitoredApps = false
    private var shouldUpdateFeatureAccessibility = false

    /**
     * Both of these only ever go from false to true and are saved in onSaveInstanceState. Once the
     * overlay dialog or the update snackbar has been shown, it is not offered again for this
     * activity, even after it is recreated.
     */
    private var mOverlayDialogShown = false
    private var mUpdateListDialogShown = false
    /**
     * Holds the result of bindService, then follows the connection callbacks. onPause unbinds only
     * while it is true.
     */
    private var obreViaServiceBound = false
    /**
     * Kept so that updatePluginList can drop a call while an earlier list load is still active.
     */
    private var updateJob: Job? = null
    /**
     * Must exist before setupToolbar runs, because that method asks it for the notification
     * permission. onCreate builds it first.
     */
    private var permissionRequester: PermissionRequestController? = null

    companion object {
        private const val LOG_TAG = "ObreVia-MainActivity"
    }

    /**
     * Registered in onStart and unregistered in onStop, so package changes are seen only while the
     * activity is started.
     */
    private val packageChangeReceiver = object : BroadcastEventReceiverBase() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(LOG_TAG, "onReceive: $intent")

            // The package name comes from the base receiver and can be null. The null case skips
            // the package check below.
            val packageName = getPackageName(intent)

            // An added package triggers a refresh only if it is an internal plugin, while any
            // removed package triggers one. updatePluginList raises both flags again inside its
            // coroutine, so the flag order here does not decide which steps run once a load
            // starts.
            intent.action?.let { action ->
                if (action == Intent.ACTION_PACKAGE_ADDED) {
                    if (PluginUtil.isInternalPluginInstalled(applicationContext, packageName)) {
                        refreshPluginList()
                        shouldUpdateMonitoredApps = true
                        shouldUpdateFeatureAccessibility = true
                    }
                } else if (action == Intent.ACTION_PACKAGE_REMOVED) {
                    shouldUpdateFeatureAccessibility = true
                    refreshPluginList()
                }
            }

            // Any add or remove of this package rechecks its version. Installing a newer one
            // therefore dismisses a showing update dialog, and removing it brings the dialog back.
            packageName?.let {
                if (it == "com.samsung.android.game.gos") {
                    checkGosVersion()
                }
            }
        }
    }

    /**
     * Registered in onStart for only the installed and uninstalled event classes. Every other
     * event gives a null pkgName and is ignored.
     */
    private val eventBusListener = object : EventBus.Subscriber {
        override fun onEvent(event: Any) {
            val pkgName = when (event) {
                is PluginInstalledEvent -> event.pkgName
                is PluginUninstalledEvent -> event.pkgName
                else -> null
            }

            Log.d(LOG_TAG, "mEventBusListener $event, pkgname=$pkgName")

            if (pkgName != null) {
                // The flag and the list refresh are handled on the main thread, where the rest of
                // the activity reads them.
                ThreadHelper.runOnMain {
                    shouldUpdateFeatureAccessibility = true
                    refreshPluginList()
                }
            }
        }
    }

    /**
     * Only tracks whether the service is bound. The binder itself is not kept.
     */
    private val obreViaServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            Log.i(LOG_TAG, "mObreViaServiceConnection onServiceConnected")
            obreViaServiceBound = true
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            Log.i(LOG_TAG, "mObreViaServiceConnection onServiceDisconnected")
            obreViaServiceBound = false
        }
    }

    /**
     * The adapter stores the item and its toggle listener as view tags on the switch. This reads
     * them back and applies interception only to PluginInternalItem values.
     */
    private val checkedChangeInterceptor = object : ToggleInterceptorSwitch.CheckedChangeInterceptor {
        override fun intercept(
            buttonView: CompoundButton,
            isChecked: Boolean,
            onFinish: (Boolean) -> Unit
        ) {
            val item = buttonView.getTag(R.id.plugin_item) as? PluginCommonItem
            val listener = buttonView.getTag(R.id.on_checked_listener) as? PluginItemToggleListener

            Log.d(LOG_TAG, "mOnCheckedChangeInterceptor onSetChecked $item")

            if (item is PluginInternalItem) {
                applyInterception(buttonView, listener, item, isChecked, onFinish)
            }
        }

        // Decides the final switch state through onFinish. Example: a flagged plugin turned on
        // with mIsNoticeDialogShown false shows the notice. Cancel gives onFinish(false); OK gives
        // onFinish(true) and then records the change. The dismiss callback also runs after either
        // button, reporting the switch's current checked state.
        private fun applyInterception(
            buttonView: CompoundButton,
            listener: PluginItemToggleListener?,
            item: PluginInternalItem,
            isChecked: Boolean,
            onFinish: (Boolean) -> Unit
        ) {
            Log.d(LOG_TAG, "onInternalItemChecked ${item.packageName}, ${buttonView.isChecked} newchecked = $isChecked")

            // The notice is skipped for items without the plugin flag, and once right after the
            // switch-off dialog's positive button raised mIsNoticeDialogShown.
            if (AdapterUtil.hasPluginFlag(item) && !mIsNoticeDialogShown) {
                Log.d(LOG_TAG, "setOnCheckedChangeInterceptor, checked=$isChecked, show notice")
                showEnableNotice(
                    item,
                    onClick = { _, which ->
                        Log.d(LOG_TAG, "setOnCheckedChangeInterceptor showEnableNotice onDialogClick $which")
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // The negative button reports the opposite of the requested state, so
                            // the switch stays as it was and onPluginCheckedChange is not called.
                            onFinish(!isChecked)
                        } else {
                            onFinish(isChecked)
                            onPluginCheckedChange(item, isChecked, listener)
                        }
                    },
                    onDismiss = {
                        onFinish(buttonView.isChecked)
                    }
                )
            } else {
                Log.d(LOG_TAG, "setOnCheckedChangeInterceptor, Dont show notice, mIsNoticeDialogShown=$mIsNoticeDialogShown, checked = $isChecked")
                // Cleared here, so the switch-off dialog's skip covers only this one toggle.
                mIsNoticeDialogShown = false
                onFinish(isChecked)
                onPluginCheckedChange(item, isChecked, listener)
            }

            // Runs for every turn-on of an item that uses a recorded feature. Example:
            // usedFeatureList ["audiocapture"] gives [RECORD_AUDIO], so the permission screen
            // opens as a new task.
            if (isChecked && getPluginPermissions(item).isNotEmpty()) {
                val intent = Intent(this@MainActivity, PermissionRequestActivity::class.java)
                intent.action = "INTENT_ACTION_PERMISSIONS_RECORDING_ALL"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    private val itemClickListener = View.OnClickListener { view -> onPluginItemClick(view) }

    private val dispatcher: ExecutorCoroutineDispatcher
        get() = dispatcherLazy.value

    /**
     * Returning true marks the event as consumed, so no view in the window receives it while the
     * activity is paused.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (touchBlocked) true else super.dispatchTouchEvent(ev)
    }

    private fun showGosUpdateDialog() {
        // The early return keeps repeated checks from onResume and package broadcasts from
        // stacking a second dialog.
        if (isDestroyed || (gosUpdateDialog != null && gosUpdateDialog!!.isShowing)) {
            Log.w(LOG_TAG, "showGosUpdateDialog GOS update dialog already shown, or activity is destroyed")
            return
        }
        Log.d(LOG_TAG, "showGosUpdateDialog")
        AnalyticsLogger.logEvent("dialog_gos_update")
        // The only ways out are opening the package's app details or finishing the activity. After
        // the user returns from app details, onResume runs checkGosVersion again and reopens the
        // dialog if the version is still unsupported.
        gosUpdateDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.GOS_VERSION_UPDATE_DIALOG_TITLE))
            .setMessage(getString(R.string.GOS_VERSION_UPDATE_DIALOG_MESSAGE))
            .setPositiveButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_OK)) { _: DialogInterface, _: Int ->
                PluginUtil.openAppDetail(applicationContext, "com.samsung.android.game.gos")
            }
            .setNegativeButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_CANCEL)) { _, _ ->
                AnalyticsLogger.logEvent("finish_activity_gos_version_low")
                finish()
            }
            .setOnDismissListener { gosUpdateDialog = null }.create()

        // Not cancelable, so a touch outside the dialog does nothing. Back is handled by the key
        // listener below.
        gosUpdateDialog?.setCancelable(false)
        // Back is consumed on both key down and key up, and the activity finishes only on key up,
        // so one press finishes it once.
        gosUpdateDialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    Log.d(LOG_TAG, "showGosUpdateDialog onBackPressed, finish")
                    AnalyticsLogger.logEvent("finish_activity_gos_version_low")
                    finish()
                }
                return@setOnKeyListener true
            }
            false
        }
        gosUpdateDialog?.show()
    }

    /**
     * Unlike the update dialog, an already showing dialog is dismissed and rebuilt here.
     * checkOverlayPermission calls this only while mOverlayDialogShown is false.
     */
    private fun showOverlayPermissionDialog() {
        if (isDestroyed) {
            Log.w(LOG_TAG, "showOverlayPermissionDialog, act destroyed, return")
            return
        }
        Log.d(LOG_TAG, "showOverlayPermissionDialog")
        if (overlayPermissionDialog != null && overlayPermissionDialog!!.isShowing) {
            overlayPermissionDialog?.dismiss()
        }
        AnalyticsLogger.logEvent("dialog_overlay_perm")
        overlayPermissionDialog = AlertDialog.Builder(this)
            .setMessage(getString(R.string.MAIN_ACTIVITY_FLOATING_PERMISSION_DIALOG, getString(R.string.app_name)))
            .setPositiveButton(getString(R.string.MAIN_ACTIVITY_FLOATING_PERMISSION_DIALOG_SETTINGS)) { dialog, _ -> openOverlaySettings(dialog) }
            .setNegativeButton(getString(R.string.MAIN_ACTIVITY_FLOATING_PERMISSION_DIALOG_DENY)) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { overlayPermissionDialog = null }.create()

        overlayPermissionDialog?.setCancelable(true)
        overlayPermissionDialog?.show()

        mOverlayDialogShown = true
    }

    private fun openOverlaySettings(dialog: DialogInterface) {
        // Opens the system overlay permission screen for this package. checkOverlayPermission
        // reads the result again on the next onResume.
        startActivity(CommonUiUtil.createOverlayPermissionIntent(packageName))
        dialog.dismiss()
    }

    /**
     * Offered when a disabled plugin row is tapped. The message is the app name line, followed on
     * a new line by the plugin's own feature text when the plugin has the flag and that text is
     * not empty.
     */
    private fun showPluginSwitchOffDialog(
        selectedItem: PluginCommonItem,
        listener: DialogInterface.OnClickListener
    ) {
        pluginSwitchOffDialog?.dismiss()

        val appName = PluginUtil.getApplicationName(this, selectedItem.packageName)
        var message = getString(R.string.PLUGIN_SWITCH_OFF_DIALOG, appName)

        if (AdapterUtil.hasPluginFlag(selectedItem)) {
            // The cast assumes that any item passing hasPluginFlag is a PluginInternalItem.
            val features = CommonUiUtil.getStringResourceForApplication(
                packageManager,
                selectedItem.packageName,
                (selectedItem as PluginInternalItem).enableNoticeResId
            )
            if (!features.isNullOrEmpty()) {
                message = "$message\n$features"
            }
        }

        pluginSwitchOffDialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.PLUGIN_SWITCH_ON) { dialog, which ->
                mIsNoticeDialogShown = true
                dialog.dismiss()
                listener.onClick(dialog, which)
            }
            .setNegativeButton(R.string.DIALOG_PLUGIN_ENABLE_NOTICE_CANCEL) { dialog, which ->
                dialog.dismiss()
                // Both buttons forward to the same listener, so the listener must check which to
                // tell the answers apart.
                listener.onClick(dialog, which)
            }
            .create()

        pluginSwitchOffDialog?.apply {
            setCancelable(true)
            setOnDismissListener { pluginSwitchOffDialog = null }
            show()
        }
    }

    /**
     * The positive button only opens the plugin's app details. The caller's listener, which
     * launches the plugin, runs only on the "later" button.
     */
    private fun showPluginUpdateDialog(pkgName: String, listener: DialogInterface.OnClickListener) {
        if (updateDialog != null) {
            updateDialog!!.dismiss()
        }
        Log.d(LOG_TAG, "showUpdateDialog pkgName")
        val appName = PluginUtil.getAppLabelOrUnknown(this, pkgName)
        updateDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.DAVINCI_GLAB_NEW_UPDATES_AVAILABLE))
            .setMessage(getString(R.string.DAVINCI_GLAB_DO_YOU_WANT_TO_UPDATE_PLUGIN, appName))
            .setPositiveButton(getString(R.string.DAVINCI_GLAB_UPDATE)) { dialog, _ ->
                PluginUtil.openAppDetail(this@MainActivity, pkgName)
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.DAVINCI_GLAB_LATER)) { dialog, which ->
                listener.onClick(dialog, which)
                dialog.dismiss()
            }
            .setOnDismissListener { updateDialog = null }.create()

        updateDialog?.setCancelable(true)
        updateDialog?.show()
    }

    /**
     * Returns early while a snackbar is already shown. Otherwise it also posts an update
     * notification for the same plugins, then anchors a long snackbar to the window's root view.
     */
    private fun showUpdatesSnackbar(plugins: List<PluginCommonItem>) {
        if (isDestroyed) {
            Log.w(LOG_TAG, "showUpdatesSnackBar, act destroyed, return")
            return
        }
        Log.d(LOG_TAG, "showUpdatesSnackBar")
        if (updatesSnackbar != null && updatesSnackbar!!.isShown) {
            Log.d(LOG_TAG, "showUpdatesSnackBar, no new changes, return")
            return
        }
        updatesSnackbar?.let {
            Log.d(LOG_TAG, "showUpdatesSnackBar dismissing old dialog")
            it.dismiss()
        }
        Log.i(LOG_TAG, "showUpdatesSnackBar")
        AnalyticsLogger.logEvent("dialog_plugins_update")

        UpdateNotificationController.showPluginsUpdateNotification(this@MainActivity.applicationContext, plugins)
        val contentView = window.decorView.rootView
        updatesSnackbar = Snackbar.make(
            contentView,
            getString(R.string.DAVINCI_GLAB_DO_YOU_WANT_TO_UPDATE_PLUGINS),
            Snackbar.LENGTH_LONG
        )
        // The action opens the plugin versions screen as a new task.
        updatesSnackbar?.setAction(R.string.GO_TO_PLUGIN_VERSIONS) { _ ->
            val intent = Intent(applicationContext, PluginVersionsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        updatesSnackbar?.show()
        mUpdateListDialogShown = true
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound, so onPause
     * calls this only while obreViaServiceBound is set.
     */
    private fun unbindObreViaService() {
        Log.i(LOG_TAG, "unbindObreViaService")
        unbindService(obreViaServiceConnection)
        obreViaServiceBound = false
    }

    /**
     * A second call while updateJob is active is dropped, and its oaId and countryCode are not
     * used. The local list is read before launching, so it is ready as the fallback.
     */
    private fun updatePluginList(oaId: String?, countryCode: String?) {
        Log.i(LOG_TAG, "updatePluginList")
        if (updateJob?.isActive == true) {
            Log.i(LOG_TAG, "updatePluginList, isActive, return")
            return
        }

        val localPlugins = PluginCatalogue(this).getPluginItems()
        updateJob = launch {
            val progressBar: SeslProgressBar = findViewCached(R.id.seslprogress_bar)
            // Shown and hidden around the whole load. Both calls run on the main thread because
            // the coroutine uses the activity's main scope.
            progressBar.show()

            // Both flags are raised so that applyPluginList runs both PluginFeatureAccess steps for this
            // result.
            shouldUpdateMonitoredApps = true
            shouldUpdateFeatureAccessibility = true

            val result = PluginCatalogue(this@MainActivity)
                .getAllPluginsWithNetworkCheck(oaId = oaId, countryCode = countryCode)
            val networkPlugins = result.first
            val errorId = result.second

            // Fall back to the locally known plugins when the network request failed
            if (errorId != 0) {
                applyPluginList(localPlugins)
            } else {
                applyPluginList(networkPlugins)
            }
            updateEmptyView(networkPlugins)

            // The settings badge shows when any plugin, or ObreVia itself, has a newer version.
            showAppUpdateBadge(hasPluginNeedingUpdate(networkPlugins) || isUpdateAvailable(packageName))

            val obreViaVersion = VersionUtil.getPackageVersionCode(
                packageManager,
                packageName
            )
            val hasObreViaUpdate =
                NetworkApiUtil.isUpdateAvailable(
                    packageName,
                    obreViaVersion,
                    mPreferenceHelper
                )
            Log.i(LOG_TAG, "update ObreVia: $hasObreViaUpdate")

            // The lab update notification is posted only when ObreVia itself has a newer version.
            if (hasObreViaUpdate) {
                UpdateNotificationController.showLabUpdateNotification(this@MainActivity.applicationContext)
            }

            // Example: a newer plugin version with no snackbar yet in this activity shows one.
            // Otherwise a current snackbar is dismissed, unless the activity is already destroyed.
            if (shouldShowUpdateSnackbar(networkPlugins) && !mUpdateListDialogShown) {
                showUpdatesSnackbar(networkPlugins)
            } else if (!isDestroyed) {
                updatesSnackbar?.dismiss()
            }

            // The activity's own version is reported after every load. Plugin versions are
            // reported only when hasObreViaUpdate is true.
            UpdateNotificationController.reportObreViaVersion(this@MainActivity.applicationContext)
            if (hasObreViaUpdate) {
                UpdateNotificationController.reportPluginsVersions(
                    this@MainActivity.applicationContext,
                    networkPlugins
                )
            }
            if (errorId != 0) {
                // errorId is a string resource id, so the toast appears only after the fallback
                // list has been applied.
                ToastUtils.showToast(this@MainActivity, getString(errorId))
            }
            progressBar.hide()
        }
    }

    /**
     * Maps used feature names to runtime permissions. Only "audiocapture" maps, so an empty list
     * or one with other features gives an empty result, and a repeated "audiocapture" adds
     * RECORD_AUDIO twice.
     */
    private fun getPluginPermissions(item: PluginInternalItem): List<String> {
        val permissions: MutableList<String> = ArrayList()
        if (item.usedFeatureList.isNotEmpty()) {
            for (feature in item.usedFeatureList) {
                if (feature == "audiocapture") {
                    permissions.add(Manifest.permission.RECORD_AUDIO)
                }
            }
        }
        return permissions
    }

    private fun updateEmptyView(plugins: List<PluginCommonItem>?) {
        // A null or empty list shows the empty image and hides the RecyclerView. Any item reverses
        // both.
        if (plugins.isNullOrEmpty()) {
            findViewCached<ImageView>(R.id.empty_view).visibility = View.VISIBLE
            findViewCached<RecyclerView>(R.id.plugin_list).visibility = View.GONE
        } else {
            findViewCached<ImageView>(R.id.empty_view).visibility = View.GONE
            findViewCached<RecyclerView>(R.id.plugin_list).visibility = View.VISIBLE
        }
    }

    /**
     * Called from onResume and from package broadcasts for the version-checked package. An
     * unsupported version shows the blocking dialog, and a supported one dismisses it if it is
     * showing.
     */
    private fun checkGosVersion() {
        if (!VersionUtil.isGosVersionSupported(applicationContext)) {
            Log.e(LOG_TAG, "GOS version not satisfied, show dialog")
            showGosUpdateDialog()
        } else if (!isDestroyed && gosUpdateDialog != null && gosUpdateDialog!!.isShowing) {
            gosUpdateDialog?.dismiss()
            Log.d(LOG_TAG, "GOS version satisfied, remove dialog and show mainactivity")
        }
    }

    private fun checkOverlayPermission() {
        val hasOverlayPermission = canDrawOverlays()

        // Without the permission the floating preference is forced off. With it, the stored value
        // is kept, and it defaults to true.
        if (!hasOverlayPermission) {
            mPreferenceHelper.putBoolean("FLOATING_SHOW", false)
        }

        val isFloatingOn = mPreferenceHelper.getBoolean(
            "FLOATING_SHOW",
            true
        )
        Log.i(LOG_TAG, "checkOverlayPermission hasOverlayPermission=$hasOverlayPermission, isFloatingOn=$isFloatingOn")

        // isFloatingOn is only logged. The dialog depends only on the permission and on whether it
        // was already shown in this activity.
        if (!mOverlayDialogShown && !hasOverlayPermission) {
            showOverlayPermissionDialog()
        }
    }

    /**
     * Does nothing while gosClient is null. The bind-fail, bind-success and disconnect callbacks
     * each unregister the listener, so it reacts once, and the critical error callback finishes
     * the activity.
     */
    private fun connectToGOS() {
        Log.d(LOG_TAG, "connectToGOS: ")
        gosClient?.bind(applicationContext, object : GosListener {
            override fun onBindFail() {
                Log.d(LOG_TAG, "connectToGOS onBindFail")
                // launch moves the toast and finish onto the main thread through the activity's
                // scope, while the listener is unregistered right away.
                launch {
                    Toast.makeText(
                        applicationContext,
                        R.string.DAVINCI_GLAB_GOS_BIND_FAIL,
                        Toast.LENGTH_LONG
                    ).show()
                    AnalyticsLogger.logEvent("finish_activity_gos_bind_fail")
                    finish()
                }
                gosClient?.unregisterListener(this)
            }

            override fun onBindSuccess() {
                Log.d(LOG_TAG, "connectToGOS onBindSuccess")
                // The global data is written to preferences before the list refresh is launched,
                // so the refresh runs after that write.
                val globalData = gosClient?.requestData("get_global_data", null)
                GosFeatures.writeGlobalData(globalData, mPreferenceHelper)
                launch {
                    refreshPluginList()
                }
                gosClient?.unregisterListener(this)
            }

            override fun onCriticalError(errorMessage: String?) {
                Log.e(LOG_TAG, "onCriticalError: [Main] $errorMessage")
                Toast.makeText(
                    this@MainActivity,
                    "Unable to run: $errorMessage",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }

            override fun onBindDisconnect() {
                Log.d(LOG_TAG, "connectToGOS onBindDisconnect")
                gosClient?.unregisterListener(this)
            }

        })
    }

    private fun connectToObreViaService() {
        Log.i(LOG_TAG, "connectToObreViaService")
        val intent = Intent(this, ObreViaService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. A false return, meaning the
        // bind failed, leaves obreViaServiceBound false.
        obreViaServiceBound = bindService(intent, obreViaServiceConnection, BIND_AUTO_CREATE)
    }

    private fun setupToolbar() {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val appBar: AppBarLayout? = findViewById(R.id.app_bar)
        appBar?.setExpanded(true)

        // POST_NOTIFICATIONS is a runtime permission only from API 33. The answer reaches the
        // listener built in onCreate, which flushes pending update notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                permissionRequester?.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            }
        }
    }

    /**
     * Must run after setContentView, because it finds the list views. Reading dispatcher here
     * creates the single-thread executor that onDestroy later closes.
     */
    private fun setupPluginList() {
        findViewCached<SeslFrameRoundView>(R.id.round_view).setRoundedCorners(12)
        pluginListAdapter = PluginAdapter(
            this,
            itemClickListener,
            checkedChangeInterceptor,
            this,
            dispatcher
        )
        val pluginList: RecyclerView = findViewCached(R.id.plugin_list)
        pluginList.adapter = pluginListAdapter
        layoutManager = LinearLayoutManager(this)
        pluginList.layoutManager = layoutManager
        val dividerDecoration =
            DividerDecoration(this, LinearLayout.VERTICAL, getDrawable(R.drawable.list_divider))
        val roundedCornerDecoration = RoundedCornerDecoration(this)
        pluginList.addItemDecoration(dividerDecoration)
        pluginList.addItemDecoration(roundedCornerDecoration)
        pluginList.seslSetFillBottomEnabled(true)
    }

    private fun applyPluginList(plugins: List<PluginCommonItem>) {
        // The adapter gets the list first. Each PluginFeatureAccess step then runs only if its own flag
        // is raised.
        pluginListAdapter?.updateList(plugins)
        refreshMonitoredApps(plugins)
        refreshFeatureAccessibility(plugins)
    }

    private fun shouldShowUpdateSnackbar(networkPlugins: List<PluginCommonItem>?): Boolean {
        // This is true only when no snackbar is held, or the held one is shown, and the network
        // list has at least one newer version.
        val shouldShowNewSnackbar = updatesSnackbar == null || updatesSnackbar != null && updatesSnackbar!!.isShown
        return shouldShowNewSnackbar && networkPlugins != null && PluginUtil.hasAnyNewerVersion(networkPlugins)
    }

    /**
     * Returns true at the first plugin with a newer version. An empty list gives false.
     */
    private fun hasPluginNeedingUpdate(plugins: List<PluginCommonItem>): Boolean {
        for (plugin in plugins) {
            if (PluginUtil.hasNewerVersion(plugin)) {
                return true
            }
        }
        return false
    }

    /**
     * When the UPDATE_DIALOG_SHOW preference is on, which is the default, and the item shows an
     * update badge, the update dialog replaces the launch. The plugin then launches only from its
     * "later" button.
     */
    private fun handlePluginItemClick(pluginItem: PluginCommonItem, runInBackground: Boolean) {
        Log.d(LOG_TAG, "itemClickActionPluginEnabled $pluginItem")
        if (ObreViaPrefs.getInstance(applicationContext).getBoolean("UPDATE_DIALOG_SHOW", true) && AdapterUtil.shouldShowUpdateBadge(
                this,
                pluginItem
            )
        ) {
            showPluginUpdateDialog(pluginItem.packageName) { _, _ ->
                launchPluginActivity(pluginItem)
            }
            return
        }
        // The switch-off path asks for runInBackground, so that launch runs on the single-thread
        // dispatcher instead of the main thread.
        if (runInBackground) {
            launch(dispatcher) { launchPluginActivity(pluginItem) }
        } else {
            launchPluginActivity(pluginItem)
        }
    }

    override fun onBackPressed() {
        Log.d(LOG_TAG, "onBackPressed")
        // While the blocking update dialog is up, back finishes the activity instead of following
        // the default behaviour, matching the dialog's own key listener.
        if (gosUpdateDialog != null && gosUpdateDialog!!.isShowing) {
            Log.d(LOG_TAG, "onBackPressed finish")
            AnalyticsLogger.logEvent("finish_activity_gos_version_low")
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(LOG_TAG, "onCreate")

        // gosClient and permissionRequester are set before the device checks. The values checked
        // in onCreate must exist before setContentView and the setup calls.
        gosClient = GosServiceManager.getInstance(applicationContext)

        permissionRequester = PermissionRequestController(this, object : PermissionRequestController.PermissionListener {
            override fun onResult(event: PermissionRequestController.PermissionEvent?) {
                Log.i(LOG_TAG, "Permission $event")
                UpdateNotificationController.flushPendingNotifications(applicationContext)
            }
        })

        window.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.bg_color, theme)))

        // A finish() from onCreate sends the activity straight to onDestroy, so onStart, which
        // reads the lateinit mPreferenceHelper, never runs on these paths.
        if (!DeviceManufacturer.isSamsungDevice()) {
            Toast.makeText(applicationContext, "Check on a Samsung Device", Toast.LENGTH_LONG).show()
            AnalyticsLogger.logEvent("finish_activity_not_samsung")
            finish()
            return
        } else if (DeviceChecks.isEngBuild() && !DeviceChecks.isTestDevice()) {
            Toast.makeText(applicationContext, "Signed apk does not work on Eng Binary devices", Toast.LENGTH_LONG).show()
            AnalyticsLogger.logEvent("finish_activity_eng_device")
            finish()
            return
        } else if (!DeviceChecks.isEngBuild() && DeviceChecks.isTestDevice()) {
            Toast.makeText(applicationContext, "Apk need to be signed to work on User Binary devices", Toast.LENGTH_LONG).show()
            AnalyticsLogger.logEvent("finish_activity_debug_on_user")
            finish()
            return
        }

        // The install source check applies only to non-test devices.
        if (!DeviceChecks.isTestDevice() && !InstallSourceResolver.getInstallSource(this).isSamsungSource()) {
            AnalyticsLogger.logEvent("finish_activity_wrong_market")
            val installFromGalaxyApp = getString(R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS, getString(R.string.app_name))
            ToastUtils.showToast(this, installFromGalaxyApp)
            Log.e(LOG_TAG, "Shall be installed from Galaxy apps!")
            finish()
            return
        }

        mDatabaseHelper = PluginDatabaseHelper.getInstance(applicationContext)
        mPreferenceHelper = ObreViaPrefs.getInstance(applicationContext)
        // Both flags start raised so that the first applied list runs both PluginFeatureAccess steps.
        shouldUpdateMonitoredApps = true
        shouldUpdateFeatureAccessibility = true
        // Restores the once-only markers so that recreation does not show the overlay dialog or
        // the update snackbar again.
        if (savedInstanceState != null) {
            mOverlayDialogShown = savedInstanceState.getBoolean("mOverlayDialogShown", false)
            mUpdateListDialogShown = savedInstanceState.getBoolean("mUpdateListDialogShown", false)
        }
        // Must come before setupToolbar and setupPluginList, which look up views in this layout.
        setContentView(R.layout.activity_main_oneui)

        setupToolbar()
        setupPluginList()

        connectToGOS()
        connectToObreViaService()
    }

    override fun onDestroy() {
        Log.d(LOG_TAG, "onDestroy")
        // Held UI is dismissed before the scope is cancelled and the dispatcher is closed.
        if (updatesSnackbar != null && updatesSnackbar!!.isShown) {
            updatesSnackbar?.dismiss()
        }
        if (gosUpdateDialog != null && gosUpdateDialog!!.isShowing) {
            gosUpdateDialog?.dismiss()
        }
        // Cancels every coroutine launched from this scope, so an updatePluginList still running
        // does not touch views after destroy.
        cancel()
        if (dispatcherLazy.isInitialized()) dispatcher.close()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        optionsMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result: Boolean
        val itemId = item.itemId
        // The review item opens this app's own detail page, and settings opens SettingsActivity as
        // a new task. Other ids go to the default handling.
        if (itemId == R.id.item_write_a_review) {
            AnalyticsLogger.logEvent("menu_review")
            PluginUtil.openAppDetail(applicationContext, packageName)
            result = true
        } else if (itemId != R.id.settings) {
            result = super.onOptionsItemSelected(item)
        } else {
            AnalyticsLogger.logEvent("menu_settings")
            val intentSettings = Intent(applicationContext, SettingsActivity::class.java)
            intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intentSettings)
            result = true
        }
        return result
    }

    override fun onPause() {
        super.onPause()
        Log.d(LOG_TAG, "onPause")
        // Touches are blocked until onResume. The service is unbound only if the bind succeeded,
        // and onResume binds it again.
        touchBlocked = true
        if (obreViaServiceBound) {
            unbindObreViaService()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(LOG_TAG, "onResume")
        touchBlocked = false
        // Both services are bound on every resume, and the two checks rerun so that returning from
        // app details or the overlay settings screen updates the dialogs.
        connectToObreViaService()
        gosClient?.bind(applicationContext, null)
        checkGosVersion()
        checkOverlayPermission()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the two once-only markers survive recreation. Dialogs and the snackbar are rebuilt
        // when needed.
        outState.putBoolean("mOverlayDialogShown", mOverlayDialogShown)
        outState.putBoolean("mUpdateListDialogShown", mUpdateListDialogShown)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        Log.d(LOG_TAG, "onStart")
        // Without the device id service the list loads with a null oaId. Otherwise the fetched
        // oaid is passed on through requestCountryCode to updatePluginList.
        if (!PluginCatalogue.isDeviceIdServiceAvailable(mPreferenceHelper, packageManager)) {
            refreshPluginList()
        } else {
            Log.i(LOG_TAG, "onStart requesting Oaid")
            OaidFetcher.fetchOaid(this) { oaidValue: String? ->
                Log.i(LOG_TAG, "onStart getOAIDFromDeviceIdService ")
                requestCountryCode(oaidValue)
            }
        }
        // Paired with onStop, so list refreshes from package and event bus changes happen only
        // while the activity is started.
        packageChangeReceiver.register(this)
        EventBus.registerAll(
            arrayOf(
                PluginInstalledEvent::class.java,
                PluginUninstalledEvent::class.java
            ), eventBusListener
        )
    }

    override fun onStop() {
        super.onStop()
        Log.d(LOG_TAG, "onStop")
        EventBus.unregister(eventBusListener)
        packageChangeReceiver.unregister(this)
    }

    private fun onPluginCheckedChange(item: PluginCommonItem, isChecked: Boolean, listener: PluginItemToggleListener?) {
        Log.d(LOG_TAG, "onCheckedChange $item, $isChecked")
        AnalyticsLogger.logEventWithParams(
            "plugin_activation",
            mapOf(
                "plugin" to item.packageName,
                "state" to if (isChecked) "enabled" else "disabled"
            )
        )
        // The stored state is the ordinal of the enum value, not a boolean. The listener is told
        // after the item is updated.
        item.enabled = (if (isChecked) PluginConstants.PluginEnabledState.ENABLED else PluginConstants.PluginEnabledState.DISABLED).ordinal
        listener?.onItemToggled(item, isChecked)
    }

    private fun refreshFeatureAccessibility(items: List<PluginCommonItem>?) {
        if (items == null) {
            return
        }
        // Same retry rule as refreshMonitoredApps: the flag stays raised until PluginFeatureAccess reports
        // success.
        if (shouldUpdateFeatureAccessibility) {
            shouldUpdateFeatureAccessibility = !PluginFeatureAccess.applyAccessibleFeatures(applicationContext, items)
        }
    }

    private fun refreshMonitoredApps(items: List<PluginCommonItem>?) {
        if (items == null) {
            return
        }
        // The flag is cleared only when the PluginFeatureAccess call returns true. On false it stays set
        // and the next applied list retries. A null list leaves it untouched.
        if (shouldUpdateMonitoredApps) {
            shouldUpdateMonitoredApps =
                !PluginFeatureAccess.applyInternalItems(applicationContext, items, mPreferenceHelper)
        }
    }

    /**
     * A null badge text clears the badge. Nothing happens before onCreateOptionsMenu has stored
     * the menu.
     */
    private fun showAppUpdateBadge(show: Boolean) {
        Log.d(LOG_TAG, "showAppUpdateBadge $show")
        val settingsItem = optionsMenu?.findItem(R.id.settings)
        if (settingsItem != null) {
            settingsItem.setBadgeText(if (show) getString(R.string.GPLUG_N) else null)
        }
    }

    /**
     * The message is a string resource read from the plugin's own package by enableNoticeResId.
     * Both buttons dismiss the dialog and then forward to onClick.
     */
    private fun showEnableNotice(
        item: PluginInternalItem,
        onClick: DialogInterface.OnClickListener,
        onDismiss: DialogInterface.OnDismissListener?
    ) {
        enableNoticeDialog?.dismiss()
        Log.d(LOG_TAG, "showEnableNotice")
        val packageName = item.packageName
        val resId = item.enableNoticeResId

        val featuresDesc = CommonUiUtil.getStringResourceForApplication(packageManager, packageName, resId)
        enableNoticeDialog = AlertDialog.Builder(this)
            .setMessage(featuresDesc)
            .setPositiveButton(R.string.DIALOG_PLUGIN_ENABLE_NOTICE_OK) { dialog, which ->
                dialog.dismiss()
                onClick.onClick(dialog, which)
            }
            .setNegativeButton(R.string.DIALOG_PLUGIN_ENABLE_NOTICE_CANCEL) { dialog, which ->
                dialog.dismiss()
                onClick.onClick(dialog, which)
            }
            .create()

        enableNoticeDialog?.apply {
            setCancelable(true)
            // The dismiss listener runs the caller's onDismiss before clearing the field, so the
            // caller still sees the dialog.
            setOnDismissListener { dialog ->
                onDismiss?.onDismiss(dialog)
                enableNoticeDialog = null
            }
            show()
        }
    }

    private fun launchPluginActivity(item: PluginCommonItem) {
        // Can run on the single-thread dispatcher when handlePluginItemClick is asked to work in
        // the background.
        PluginUtil.startPluginActivity(this, mDatabaseHelper, item)
    }

    private fun requestCountryCode(oaId: String?) {
        CountryCodeManager.getCountryCode(
            applicationContext,
            object : CountryCodeListener {
                // Each country code received starts a load with the oaId this request was made
                // with. updatePluginList drops it if a load is already active.
                override fun onCountryCodeReceived(countryCode: String) {
                    Log.e(LOG_TAG, "onCountryCodeReceived: $countryCode")
                    updatePluginList(oaId, countryCode)
                }
            }
        )
    }

    private fun refreshPluginList() {
        // Always passes a null oaId, so only the onStart path with a device id service sends a
        // fetched oaid.
        requestCountryCode(null)
    }

    private fun isUpdateAvailable(packageName: String): Boolean {
        val localVersion =
            VersionUtil.getVersionCode(applicationContext, packageName)
        // Compares the installed version code of packageName with the update information held
        // through mPreferenceHelper.
        return NetworkApiUtil.isUpdateAvailable(packageName, localVersion, mPreferenceHelper)
    }

    /**
     * The item and an optional turn-on listener come from view tags set by the adapter. A row
     * without an item tag is ignored. Every status other than COMPATIBLE ends in a long toast.
     */
    private fun onPluginItemClick(itemView: View) {
        val item = itemView.getTag(R.id.plugin_item) as? PluginCommonItem
        val turnOnDialogOnClickListener = itemView.getTag(R.id.turn_on_dialog_listener) as? DialogInterface.OnClickListener
        if (item == null) {
            return
        }
        mIsNoticeDialogShown = false
        Log.d(LOG_TAG, "mItemClickListener ${item.name}")

        val statusMessage: String? = when (AdapterUtil.getPluginStatus(item, applicationContext.packageManager)) {
            AdapterUtil.CompatibilityStatus.COMPATIBLE -> {
                AnalyticsLogger.logEventWithParams("plugin_start_activity", mapOf("plugin" to item.packageName))
                // An enabled item launches right away on the main thread. A disabled one first
                // shows the switch-off dialog, and on its positive button the turn-on listener
                // runs and then the plugin launches on the background dispatcher.
                if (item.enabled != 0) {
                    handlePluginItemClick(item, false)
                } else {
                    showPluginSwitchOffDialog(item) { dialog, which ->
                        turnOnDialogOnClickListener?.onClick(dialog, which)
                        if (which == DialogInterface.BUTTON_POSITIVE) handlePluginItemClick(item, true)
                    }
                }
                null
            }
            AdapterUtil.CompatibilityStatus.FEATURE_UNAVAILABLE, AdapterUtil.CompatibilityStatus.UNDEFINED_ERROR ->
                getString(R.string.DAVINCI_GLAB_APP_NOT_SUPPORTED, PluginUtil.getApplicationName(this, item.packageName))
            AdapterUtil.CompatibilityStatus.UNAVAILABLE_IN_STORE ->
                getString(R.string.DAVINCI_GLAB_SUSPENDED_FROM_GALAXY_APPS)
            AdapterUtil.CompatibilityStatus.MARKET_INCOMPATIBLE ->
                getString(R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS, PluginUtil.getApplicationName(this, item.packageName))
            AdapterUtil.CompatibilityStatus.OBREVIA_INCOMPATIBLE ->
                getString(R.string.DAVINCI_GLAB_PLUGIN_INCOMPATIBLE, item.minObreViaVersion)
            // This status both shows its own update dialog and returns a message, so a toast
            // appears along with the dialog.
            AdapterUtil.CompatibilityStatus.GOS_INCOMPATIBLE -> {
                gosIncompatibleDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                gosIncompatibleDialog =
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.GOS_VERSION_UPDATE_DIALOG_TITLE))
                        .setMessage(getString(R.string.GOS_VERSION_UPDATE_DIALOG_MESSAGE))
                        .setPositiveButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_OK)) { dialog: DialogInterface, _: Int ->
                            PluginUtil.openAppDetail(this, "com.samsung.android.game.gos")
                            dialog.dismiss()
                        }
                        .setNegativeButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_CANCEL)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setOnDismissListener { _ -> gosIncompatibleDialog = null }
                        .create()

                gosIncompatibleDialog?.apply {
                    setCancelable(true)
                    show()
                }
                getString(R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS, PluginUtil.getApplicationName(this, item.packageName))
            }
        }
        if (statusMessage != null) {
            Toast.makeText(this, statusMessage, Toast.LENGTH_LONG).show()
        }
    }

    // Looks up a view once and keeps it for later calls
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        // A null lookup is not stored, so a missing view is looked up again on the next call. The
        // unchecked cast means a wrong type fails with ClassCastException at the caller, not here.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

}
