/*
 * Runs the main screen that lists game plugins and lets the user launch, enable or update them.
 * onCreate first rejects unsupported devices, mismatched build and debug modes and non-store
 * installs, then builds the toolbar menu and the list and binds to GOS and ObreViaService. Plugin
 * data flows from refreshPluginList through CountryCodeProvider into updatePluginList, whose
 * coroutine fetches from PluginRepository and falls back to the cached list on error, then updates
 * the adapter, the badge and the updates dialog. Package changes arrive through a receiver below
 * Android R or through EventBus from R on, both registered in onStart and removed in onStop. The
 * pending flags, dialog fields and notice flag are shared between these callbacks and are read and
 * written on the main thread.
 */
package com.samsung.android.game.gamelab.ui.main

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.samsung.android.game.gamelab.R
import com.samsung.android.game.gamelab.service.ObreViaService
import com.samsung.android.game.gamelab.ui.permission.PermissionRequestActivity
import com.samsung.android.game.gamelab.ui.settings.SettingsActivity

import app.obrevia.core.lib.shared.databinding.LayoutPopupMenuBinding
import app.obrevia.core.lib.shared.db.DatabaseHelper
import app.obrevia.core.lib.shared.db.PluginInternalItem
import app.obrevia.core.lib.shared.db.PluginItem
import app.obrevia.core.lib.shared.db.PluginOpenItem
import app.obrevia.core.lib.shared.event.EventBus
import app.obrevia.core.lib.shared.event.GosBindListener
import app.obrevia.core.lib.shared.event.PackageChangedEvent
import app.obrevia.core.lib.shared.event.PackageStateEvent
import app.obrevia.core.lib.shared.ext.canDrawOverlay
import app.obrevia.core.lib.shared.ext.hide
import app.obrevia.core.lib.shared.ext.show
import app.obrevia.core.lib.shared.gos.GlobalDataParser
import app.obrevia.core.lib.shared.gos.GosConnector
import app.obrevia.core.lib.shared.gos.PluginUpdateTracker
import app.obrevia.core.lib.shared.model.PluginConstants
import app.obrevia.core.lib.shared.receiver.PluginPackageReceiver
import app.obrevia.core.lib.shared.region.CountryCodeCallback
import app.obrevia.core.lib.shared.region.CountryCodeProvider
import app.obrevia.core.lib.shared.repository.PluginRepository
import app.obrevia.core.lib.shared.ui.dialog.AlertDialogBuilder
import app.obrevia.core.lib.shared.ui.plugin.DebugModeInitializer
import app.obrevia.core.lib.shared.ui.plugin.PluginUpdatesDialog
import app.obrevia.core.lib.shared.ui.plugin.list.PluginCheckedListener
import app.obrevia.core.lib.shared.ui.plugin.list.PluginCompatibility
import app.obrevia.core.lib.shared.ui.plugin.list.PluginListAdapter
import app.obrevia.core.lib.shared.util.Analytics
import app.obrevia.core.lib.shared.util.BuildUtil
import app.obrevia.core.lib.shared.util.DeviceUtil
import app.obrevia.core.lib.shared.util.InstallerChecker
import app.obrevia.core.lib.shared.util.ListDividerDecoration
import app.obrevia.core.lib.shared.util.MainThread
import app.obrevia.core.lib.shared.util.MessageHelper
import app.obrevia.core.lib.shared.util.OaidHelper
import app.obrevia.core.lib.shared.util.PackageUtil
import app.obrevia.core.lib.shared.util.PreferenceHelper
import app.obrevia.core.lib.shared.util.UiUtil
import app.obrevia.core.lib.shared.util.UpdateChecker
import app.obrevia.core.lib.shared.util.VersionUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

class MainActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Backs coroutineContext, so every bare launch in this activity runs on the main dispatcher
     * and is cancelled together with mainScope in onDestroy.
     */
    private val mainScope = MainScope()
    override val coroutineContext: CoroutineContext get() = mainScope.coroutineContext

    /**
     * Bound in connectToGos with a one-shot listener, and bound again with a null listener on
     * every onResume.
     */
    private val gosConnector = GosConnector.getInstance()

    /**
     * Assigned only after the onCreate gates pass; onStart, onActivityResult and
     * refreshOverlayState read them and rely on that order.
     */
    private lateinit var mDatabaseHelper: DatabaseHelper
    private lateinit var mPreferenceHelper: PreferenceHelper

    private var pluginAdapter: PluginListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var updateDialog: Dialog? = null
    private var overlayPermissionDialog: Dialog? = null
    /**
     * Set by the switch-off dialog's turn-on button so the toggle that follows skips the enable
     * notice once; onItemClick and the no-notice toggle path reset it to false.
     */
    private var noticeDialogShown = false
    private var updatesDialog: Dialog? = null
    private var gosUpdateDialog: Dialog? = null
    /**
     * Once the overlay permission dialog has been shown, refreshOverlayState stops showing it; the
     * value is saved and restored across recreation.
     */
    private var overlayDialogShown = false
    /**
     * Set when the user answers the updates dialog with Later or a valid selection; afterwards
     * updatePluginList no longer calls showUpdatesDialog.
     */
    private var updateListDialogShown = false
    /**
     * Both pending flags are set on package changes and at the start of each fetch, and cleared
     * only when PluginUpdateTracker reports its check done.
     */
    private var pluginUpdatePending = false
    private var appUpdatePending = false
    private var switchOffDialog: Dialog? = null
    private var enableNoticeDialog: Dialog? = null
    private var gosVersionDialog: Dialog? = null
    /**
     * True between onPause and onResume; dispatchTouchEvent swallows every touch while it is set.
     */
    private var touchBlocked = false
    /**
     * Sorted, comma-joined package_version keys of the updatable plugins the current updates
     * dialog was built for, e.g. "a_5,b_2".
     */
    private var lastUpdatesSummary: String? = null
    private var mainBinding: LayoutPopupMenuBinding? = null
    /**
     * Holds the running fetch so updatePluginList can ignore calls that arrive while it is still
     * active.
     */
    private var pluginListJob: Job? = null
    /**
     * Reflects the bindService return value, and is set again when the connection comes up;
     * onPause unbinds only when it is true.
     */
    private var obreViaServiceBound = false

    /**
     * Single-thread dispatcher shared with the adapter and used for background plugin launches;
     * onDestroy closes it, which also creates it there if nothing used it before.
     */
    private val checkTask by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Used only below Android R; onStart registers it and onStop unregisters it.
     */
    private val pluginReceiver = object : PluginPackageReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "onReceive: $intent")
            val packageName = PluginPackageReceiver.packageNameOf(intent)
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    val args = Bundle().apply { putString("plugin", packageName) }
                    // On install, only packages that PackageUtil recognises as plugins trigger a
                    // refresh, mark both update checks pending and log the new plugin's version
                    // name.
                    if (PackageUtil.isPluginPackage(applicationContext, packageName)) {
                        refreshPluginList()
                        pluginUpdatePending = true
                        appUpdatePending = true
                        Analytics.logPluginInstalled(
                            packageName,
                            VersionUtil.getVersionName(context, packageName)
                        )
                    }
                }

                // Any removed package marks the app-update check pending and reloads the list,
                // since a removed plugin must disappear from it.
                Intent.ACTION_PACKAGE_REMOVED -> {
                    appUpdatePending = true
                    refreshPluginList()
                }
            }

            // Runs after either action, so installing or removing the GOS package immediately
            // shows or dismisses the GOS update dialog through checkGosVersion.
            if (packageName == "com.samsung.android.game.gos") {
                checkGosVersion()
            }
        }
    }

    /**
     * Replaces pluginReceiver from Android R on; only PackageChangedEvent and PackageStateEvent
     * carry a package name, and any other event is ignored.
     */
    private val eventBusListener = object : EventBus.Listener() {
        override fun onEvent(event: Any) {
            val eventPkgName: String? = when (event) {
                is PackageChangedEvent -> event.packageName
                is PackageStateEvent -> event.packageName
                else -> null
            }
            Log.d(TAG, "mEventBusListener $event, pkgname=$eventPkgName")
            if (eventPkgName != null) {
                // The flag write and the refresh are posted through MainThread, so they run on the
                // main thread like the rest of this activity's state changes.
                MainThread.post {
                    appUpdatePending = true
                    refreshPluginList()
                }
            }
        }
    }

    /**
     * Only records that the connection came up; a disconnect leaves obreViaServiceBound unchanged,
     * so onPause still unbinds.
     */
    private val obreViaServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.i(TAG, "mObreViaServiceConnection onServiceConnected")
            obreViaServiceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.i(TAG, "mObreViaServiceConnection onServiceDisconnected")
        }
    }

    /**
     * Receives each switch change from the plugin list before it is applied; the switch takes
     * whatever checked value is passed to onFinish.
     */
    private val pluginToggleInterceptor = object : ToggleInterceptorSwitch.OnCheckedChangeInterceptor() {
        override fun onSetChecked(
            compoundButton: CompoundButton,
            checked: Boolean,
            onFinish: (Boolean) -> Unit
        ) {
            // The item and its listener are read from tags on the switch; an item that is neither
            // PluginInternalItem nor PluginOpenItem matches no branch and is ignored.
            val data = compoundButton.getTag(R.id.plugin_item) as? PluginItem
            val listener = compoundButton.getTag(R.id.on_checked_listener) as? PluginCheckedListener
            Log.d(TAG, "mOnCheckedChangeInterceptor onSetChecked $data")

            when (data) {
                is PluginInternalItem -> onInternalItemChecked(compoundButton, listener, data, checked, onFinish)
                is PluginOpenItem -> onOpenItemChecked(compoundButton, listener, data, checked, onFinish)
            }
        }

        private fun onInternalItemChecked(
            compoundButton: CompoundButton,
            checkedListener: PluginCheckedListener?,
            pluginInternalItem: PluginInternalItem,
            checked: Boolean,
            onFinish: (Boolean) -> Unit
        ) {
            Log.d(
                TAG,
                "onInternalItemChecked ${pluginInternalItem.packageName}, ${compoundButton.isChecked} newchecked = $checked"
            )
            // The notice appears only for plugins that need it and only when the switch-off dialog
            // has not just confirmed; the dialog then decides the final switch state instead of
            // the toggle itself.
            if (PluginCompatibility.needsEnableNotice(pluginInternalItem) && !noticeDialogShown) {
                Log.d(TAG, "setOnCheckedChangeInterceptor, checked=$checked, show notice")
                showEnableNoticeDialog(
                    pluginInternalItem,
                    { _, i ->
                        if (i == DialogInterface.BUTTON_NEGATIVE) {
                            // A negative answer hands back the opposite of the requested value, so
                            // the switch returns to its previous state and onPluginCheckedChanged
                            // is not called.
                            onFinish(!checked)
                            return@showEnableNoticeDialog
                        }
                        onFinish(checked)
                        onPluginCheckedChanged(
                            pluginInternalItem,
                            checked,
                            checkedListener
                        )
                    },
                    { onFinish(compoundButton.isChecked) })
            } else {
                Log.d(
                    TAG,
                    "setOnCheckedChangeInterceptor, Dont show notice, mIsNoticeDialogShown=$noticeDialogShown, checked = $checked"
                )
                // Clearing the flag here makes the skip granted by the switch-off dialog last for
                // a single toggle.
                noticeDialogShown = false
                onFinish(checked)
                onPluginCheckedChanged(pluginInternalItem, checked, checkedListener)
            }

            // Runs straight after either branch, before any notice dialog is answered, so turning
            // on a plugin with capabilities opens the permission screen at once.
            if (checked) {
                // For example, capabilities ["audiocapture"] give [RECORD_AUDIO], which is
                // non-empty and starts PermissionRequestActivity.
                val perms = getRequiredPermissions(pluginInternalItem)
                if (perms.isNotEmpty()) {
                    val intent = Intent(this@MainActivity, PermissionRequestActivity::class.java)
                    intent.action = "INTENT_ACTION_PERMISSIONS_RECORDING_ALL"
                    // NEW_TASK is set on this intent here and in the debug menu path.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this@MainActivity.startActivity(intent)
                }
            }
        }

        // Open items never show a notice or request permissions; the requested value is applied
        // and reported at once.
        private fun onOpenItemChecked(
            compoundButton: CompoundButton,
            checkedListener: PluginCheckedListener?,
            pluginOpenItem: PluginOpenItem,
            checked: Boolean,
            onFinish: (Boolean) -> Unit
        ) {
            Log.d(
                TAG,
                "onInternalItemChecked ${pluginOpenItem.packageName}, ${compoundButton.isChecked} newchecked = $checked"
            )
            onFinish(checked)
            onPluginCheckedChanged(pluginOpenItem, checked, checkedListener)
        }
    }

    private val itemClickListener = View.OnClickListener { v -> onItemClick(v) }
    /**
     * Handles a tap on a list row: the compatibility status of the row's item decides between a
     * toast, the GOS update dialog or launching the plugin.
     */
    private fun onItemClick(v: View) {
        val pluginInternalItem = v.getTag(R.id.plugin_item) as? PluginItem
        // Read before the null check; it is only used in the COMPATIBLE branch, where it is
        // forwarded the switch-off dialog's button.
        val turnOnDialogListener = v.getTag(R.id.turn_on_dialog_listener) as? DialogInterface.OnClickListener
        if (pluginInternalItem == null) return
        // Reset on every tap, so a turn-on confirmed in an earlier dialog cannot carry over to
        // this row.
        noticeDialogShown = false
        Log.d(TAG, "mItemClickListener ${pluginInternalItem.title}")

        // Each status maps to one branch; several failure statuses share the same not-supported or
        // install-from-store messages with the app name filled in.
        when (PluginCompatibility.check(pluginInternalItem, applicationContext.packageManager)) {
            PluginCompatibility.Status.FEATURE_UNAVAILABLE -> {
                Toast.makeText(
                    this,
                    getString(
                        R.string.DAVINCI_GLAB_APP_NOT_SUPPORTED,
                        PackageUtil.getApplicationName(
                            this,
                            pluginInternalItem.packageName
                        )
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            PluginCompatibility.Status.MARKET_INCOMPATIBLE -> {
                Toast.makeText(
                    this,
                    getString(
                        R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS,
                        PackageUtil.getApplicationName(
                            this,
                            pluginInternalItem.packageName
                        )
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            PluginCompatibility.Status.OBREVIA_INCOMPATIBLE -> {
                Toast.makeText(
                    this,
                    getString(
                        R.string.DAVINCI_GLAB_PLUGIN_INCOMPATIBLE,
                        pluginInternalItem.minObreViaVersion
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            PluginCompatibility.Status.GOS_INCOMPATIBLE -> {
                // Any GOS version dialog already showing is dismissed first, so repeated taps
                // never stack two of them.
                gosVersionDialog?.let { if (it.isShowing) it.dismiss() }
                val dialog = AlertDialogBuilder(this)
                    .setTitle(getString(R.string.GOS_VERSION_UPDATE_DIALOG_TITLE))
                    .setMessage(getString(R.string.GOS_VERSION_UPDATE_DIALOG_MESSAGE))
                    .setPositiveButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_OK)) { d, _, _ ->
                        PackageUtil.openStorePage(
                            this,
                            "com.samsung.android.game.gos"
                        )
                        d.dismiss()
                    }
                    .setNegativeButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_CANCEL)) { d, _, _ ->
                        d.dismiss()
                    }
                    .setOnDismissListener { gosVersionDialog = null }
                    .create()
                gosVersionDialog = dialog
                gosVersionDialog?.let {
                    it.setCancelable(true)
                    it.show()
                }

                // The install-from-store toast is shown together with the dialog for this status.
                Toast.makeText(
                    this,
                    getString(
                        R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS,
                        PackageUtil.getApplicationName(
                            this,
                            pluginInternalItem.packageName
                        )
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            PluginCompatibility.Status.COMPATIBLE -> {
                val args = Bundle().apply { putString("plugin", pluginInternalItem.packageName) }
                Analytics.logEvent(TRACK_PLUGIN_START_ACTIVITY, args)

                // A state of 0 is treated as off. The plugin is launched only after the switch-off
                // dialog is answered with its turn-on button, and then on the checkTask thread.
                if (pluginInternalItem.state == 0) {
                    showSwitchOffDialog(pluginInternalItem) { dialog, which ->
                        turnOnDialogListener?.onClick(dialog, which)
                        if (which == DialogInterface.BUTTON_POSITIVE) onItemClickActionEnabled(pluginInternalItem, true)
                    }
                } else {
                    // A non-zero state launches right away on the main thread, with no dialog.
                    onItemClickActionEnabled(pluginInternalItem, false)
                }
            }

            PluginCompatibility.Status.UNDEFINED_ERROR -> {
                Toast.makeText(
                    this,
                    getString(
                        R.string.DAVINCI_GLAB_APP_NOT_SUPPORTED,
                        PackageUtil.getApplicationName(
                            this,
                            pluginInternalItem.packageName
                        )
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            PluginCompatibility.Status.UNAVAILABLE_IN_STORE -> {
                Toast.makeText(
                    this,
                    getString(R.string.DAVINCI_GLAB_SUSPENDED_FROM_GALAXY_APPS),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to tell a return from the overlay permission settings apart
         * from other results.
         */
        private const val OVERLAY_PERMISSION_REQUEST_CODE = 1000

        private const val PLUGIN_ACTIVATED = "plugin_activation"
        private const val TRACK_START_MAINACTIVITY = "start_mainactivity"
        private const val TRACK_FINISH_MAINACTIVITY = "finish_mainactivity"
        private const val TRACK_FINISH_MAINACTIVITY_GOS_BIND_FAIL =
            "finish_mainactivity_gos_bind_fail"
        private const val TRACK_FINISH_MAINACTIVITY_GOS_VERSION_LOW =
            "finish_mainactivity_gos_version_low"
        private const val DIALOG_GOS_UPDATE = "dialog_gos_update"
        private const val DIALOG_PLUGIN_UPDATE = "dialog_plugin_update"
        private const val DIALOG_OVERLAY_PERMISSION = "dialog_perm_overlay"
        private const val TRACK_PLUGIN_STOP_ACTIVITY = "stop_mainactivity"
        private const val TRACK_PLUGIN_START_ACTIVITY = "plugin_start_activity"
        private val TAG = "ObreVia-MainActivity"
    }

    /**
     * Order matters: the gates run before any helper is created, the pending flags are set so the
     * first fetch runs both update checks, saved flags are restored before views read them, and
     * binding comes last.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Log.d(TAG, "onCreate")
        // The window background is set before any gate, so it applies even when the activity
        // finishes at once.
        window.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.bg_color,
                    theme
                )
            )
        )

        // Each gate below finishes before the helpers are initialised. Calling finish() inside
        // onCreate sends the activity straight to onDestroy, which touches only dialogs,
        // mainScope and checkTask, never the lateinit fields.
        if (!DeviceUtil.isSupportedDevice()) {
            Toast.makeText(applicationContext, "Check on a Examplecorp Device", Toast.LENGTH_LONG)
                .show()
            Analytics.logAction(TRACK_FINISH_MAINACTIVITY)
            finish()
            return
        }

        // Together with the next gate this accepts only two combinations: an eng binary with debug
        // mode on, or a user binary with debug mode off.
        if (BuildUtil.isEngBinary() && !BuildUtil.isDebugMode()) {
            Toast.makeText(
                applicationContext,
                "Signed apk does not work on Eng Binary devices",
                Toast.LENGTH_LONG
            ).show()
            Analytics.logAction(TRACK_FINISH_MAINACTIVITY)
            finish()
            return
        }

        if (!BuildUtil.isEngBinary() && BuildUtil.isDebugMode()) {
            Toast.makeText(
                applicationContext,
                "Apk need to be signed to work on User Binary devices",
                Toast.LENGTH_LONG
            ).show()
            Analytics.logAction(TRACK_FINISH_MAINACTIVITY)
            finish()
            return
        }

        // Outside debug mode the app must have been installed from the store, as judged by
        // InstallerChecker; otherwise a message is shown and the activity finishes.
        if (!BuildUtil.isDebugMode() && !InstallerChecker.from(this).isInstalledFromStore()) {
            Analytics.logAction(TRACK_FINISH_MAINACTIVITY)
            val errorMsg = getString(
                R.string.DAVINCI_GLAB_INSTALL_FROM_GALAXY_APPS,
                getString(R.string.app_name)
            )
            MessageHelper.show(this, errorMsg)
            Log.e(TAG, "Shall be installed from Galaxy apps!")
            finish()
            return
        }

        mDatabaseHelper = DatabaseHelper.getInstance(applicationContext)
        mPreferenceHelper = PreferenceHelper.getInstance(applicationContext)

        pluginUpdatePending = true
        appUpdatePending = true

        // restore internal states
        bundle?.let {
            // Restoring these keeps the overlay and updates dialogs from showing again after a
            // configuration change recreates the activity.
            overlayDialogShown = it.getBoolean("mOverlayDialogShown", false)
            updateListDialogShown = it.getBoolean("mUpdateListDialogShown", false)
        }

        setContentView(R.layout.activity_main)
        setupToolbar()
        setupRecyclerView()

        // connectToGos refreshes the plugin list once the bind succeeds, after the global data has
        // been stored.
        connectToGos()
        connectToObreVia()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // save internal states
        bundle.putBoolean("mOverlayDialogShown", overlayDialogShown)
        bundle.putBoolean("mUpdateListDialogShown", updateListDialogShown)
        super.onSaveInstanceState(bundle)
    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        // While the GOS update dialog is up the screen is unusable, so back closes the activity
        // instead of running the default handling.
        val dialog = gosUpdateDialog
        if (dialog != null && dialog.isShowing) {
            Log.d(TAG, "onBackPressed finish")
            Analytics.logAction(TRACK_FINISH_MAINACTIVITY_GOS_VERSION_LOW)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            // On return from the overlay settings, FLOATING_SHOW becomes whatever permission the
            // user actually granted, so turning floating on only sticks when it is permitted.
            mPreferenceHelper.putBoolean(
                "FLOATING_SHOW",
                canDrawOverlay(this)
            )
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Dialogs still showing are dismissed so they do not outlive the window. Cancelling
        // mainScope then stops the fetch job and background launches, and closing checkTask ends
        // its thread.
        updatesDialog?.let { if (it.isShowing) it.dismiss() }
        gosUpdateDialog?.let { if (it.isShowing) it.dismiss() }
        mainScope.cancel()
        // Closing the dispatcher ends its single worker thread; mainScope is cancelled first, so
        // no new launch(checkTask) starts afterwards.
        checkTask.close()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        // Blocking touches here keeps taps that arrive while the activity is being paused from
        // reaching the list.
        touchBlocked = true
        // Unbinding depends on the flag that a successful bindService sets, and only the unbind
        // clears it: a disconnected service stays bound until then.
        if (obreViaServiceBound) {
            unbindObreViaService()
        }
    }

    /**
     * Every resume rebinds both services, checks the GOS version again, so a GOS update done in
     * the store dismisses the dialog, and refreshes the overlay switch.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")

        touchBlocked = false

        connectToObreVia()
        // The null listener only keeps the GOS connection up; the one-shot listener from onCreate
        // has already removed itself.
        gosConnector.bind(applicationContext, null)
        checkGosVersion()

        refreshOverlayState()
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        // Each plugin's state goes into its own key, e.g. a plugin with state 1 gives "plugin"
        // plus its suffix mapped to "1".
        val plugins = mDatabaseHelper.getAllPlugins()
        val bundle = Bundle()
        for (plugin in plugins) {
            bundle.putString(
                "plugin" + Analytics.pluginSuffix(plugin.packageName),
                plugin.state.toString()
            )
        }
        bundle.putString("source", Analytics.getSource(intent))
        Analytics.logEvent(TRACK_START_MAINACTIVITY, bundle)

        // Without an OAID request the list loads at once with a null oaid; otherwise loading waits
        // until requestOaid delivers one, which loadCountryCode then passes on.
        if (!OaidHelper.shouldRequestOaid(
                mPreferenceHelper,
                packageManager
            )
        ) {
            refreshPluginList()
        } else {
            Log.i(TAG, "onStart requesting Oaid")
            OaidHelper.requestOaid(this) { oaid: String? ->
                Log.i(TAG, "onStart getOAIDFromDeviceIdService ")
                loadCountryCode(oaid)
            }
        }

        // The choice between receiver and EventBus must match the one made in onStop, or the
        // registration is never removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            pluginReceiver.register(this)
        } else {
            EventBus.register(
                arrayOf(
                    PackageChangedEvent::class.java,
                    PackageStateEvent::class.java
                ), eventBusListener
            )
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            pluginReceiver.unregister(this)
        } else {
            EventBus.unregister(eventBusListener)
        }
        val bundle = Bundle().apply { putString("source", Analytics.getSource(intent)) }
        Analytics.logEvent(TRACK_PLUGIN_STOP_ACTIVITY, bundle)
    }

    /**
     * Returning true marks the event as consumed, so nothing in the window receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (touchBlocked) return true
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Each callback removes the listener, so it acts only on the first bind result.
     */
    private fun connectToGos() {
        Log.d(TAG, "connectToGOS: ")
        val bindListener: GosBindListener = object : GosBindListener() {
            override fun onBindFail() {
                Log.d(TAG, "connectToGOS onBindFail")
                // The toast and finish run through launch on the main dispatcher; the listener is
                // removed right away, without waiting for that block.
                launch {
                    Toast.makeText(applicationContext, R.string.DAVINCI_GLAB_GOS_BIND_FAIL, Toast.LENGTH_LONG).show()
                    Analytics.logAction(TRACK_FINISH_MAINACTIVITY_GOS_BIND_FAIL)
                    finish()
                }
                gosConnector.removeListener(this)
            }

            override fun onBindSuccess() {
                Log.d(TAG, "connectToGOS onBindSuccess")
                // The global data request runs in the callback itself and its result is parsed
                // into preferences before the list refresh is launched, so the fetch sees the
                // stored values.
                val globalresponse = gosConnector.request("get_global_data", null)
                GlobalDataParser.parse(globalresponse, mPreferenceHelper)
                launch { refreshPluginList() }
                gosConnector.removeListener(this)
            }

            override fun onBindDisconnect() {
                Log.d(TAG, "connectToGOS onBindDisconnect")
                gosConnector.removeListener(this)
            }
        }
        gosConnector.bind(applicationContext, bindListener)
    }

    private fun connectToObreVia() {
        Log.i(TAG, "connectToObreViaService")
        // bindService returns whether the bind started; false leaves the flag false, so onPause
        // does not call unbindService.
        obreViaServiceBound = bindService(
            Intent(this, ObreViaService::class.java),
            obreViaServiceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    private fun unbindObreViaService() {
        Log.i(TAG, "unbindObreViaService")
        unbindService(obreViaServiceConnection)
        // The flag is cleared here so the next onPause does not unbind twice.
        obreViaServiceBound = false
    }

    /**
     * An unsupported GOS version shows the blocking update dialog, which has its own guards; a
     * supported one dismisses that dialog if it is still up.
     */
    private fun checkGosVersion() {
        if (!VersionUtil.isGosVersionSupported(applicationContext)) {
            Log.e(TAG, "GOS version not satisfied, show dialog")
            showGosUpdateDialog()
        } else if (!isDestroyed) {
            val dialog = gosUpdateDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
                Log.d(TAG, "GOS version satisfied, remove dialog and show mainactivity")
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.tv_toolbar_title).setText(R.string.app_name)
        val inflater = LayoutInflater.from(this)
        // The popup menu layout is inflated once and reused for every opening; the last
        // constructor argument makes the popup focusable, so it takes input and closes on outside
        // taps.
        mainBinding = DataBindingUtil.inflate(inflater, R.layout.layout_popup_menu, null, false)
        val popupWindow = PopupWindow(
            mainBinding?.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // The badge starts hidden; updatePluginList shows it when the app itself has an update.
        updateAppUpdateBadge(false)

        val menuClickListener = View.OnClickListener { v -> onPopupMenuItemClick(popupWindow, v) }

        mainBinding?.let {
            it.itemWriteAReview.setOnClickListener(menuClickListener)
            it.itemShowFloating.setOnClickListener(menuClickListener)
            it.itemAboutGamelabs.setOnClickListener(menuClickListener)
            it.itemDebugMode.setOnClickListener(menuClickListener)
        }

        mainBinding?.tvAbout?.let {
            it.setText(getString(R.string.DAVINCI_GLAB_ABOUT, getString(R.string.app_name)))
        }

        // Hide the debug mode menu item when debug mode is off.
        if (!BuildUtil.isDebugMode()) {
            mainBinding?.itemDebugMode?.visibility = View.GONE
        }

        val ibOptions = findViewById<ImageView>(R.id.ib_toolbar_options)
        ibOptions.setOnClickListener { popupWindow.showAsDropDown(ibOptions, 0, 0, Gravity.START) }

        // Tapping the badge opens the same popup menu as the options button.
        findViewById<FrameLayout>(R.id.toolbar_update_badge).setOnClickListener { ibOptions.performClick() }
    }

    private fun onPopupMenuItemClick(popupWindow: PopupWindow, view: View) {
        // Only the floating toggle keeps the popup open, so the user sees its switch change; every
        // other item closes it.
        var keepOpen = false
        when (view.id) {
            R.id.item_debug_mode -> {
                // DebugModeInitializer runs on a new plain thread, so the permission screen starts
                // without waiting for it.
                Thread { DebugModeInitializer.init(this) }.start()
                val intent = Intent(this@MainActivity, PermissionRequestActivity::class.java)
                intent.action = "INTENT_ACTION_PERMISSIONS_RECORDING_ALL"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            R.id.item_about_gamelabs -> {
                Analytics.logEvent("menu_about", null)
                val intent = Intent(applicationContext, SettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("FRAGMENT_ABOUT_GAME_LAB", true)
                startActivity(intent)
            }
            R.id.item_write_a_review -> {
                Analytics.logEvent("menu_review", null)
                PackageUtil.openStorePage(applicationContext, packageName)
            }
            R.id.item_show_floating -> {
                Analytics.logEvent("menu_show_floating", null)
                // The new value is the inverse of the stored one, where a missing key counts as
                // on, so the first tap turns floating off.
                val newStatus = !PreferenceHelper.getInstance(applicationContext)
                    .getBoolean("FLOATING_SHOW", true)
                val permitted = canDrawOverlay(this@MainActivity)
                // Turning on without permission only opens the permission settings; the preference
                // is written later in onActivityResult and the switch is not changed here.
                if (newStatus && !permitted) {
                    val intent = UiUtil.getOverlayPermissionIntent("com.samsung.android.game.gamelab")
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE)
                } else {
                    PreferenceHelper.getInstance(applicationContext)
                        .putBoolean("FLOATING_SHOW", newStatus)
                    mainBinding?.switchShowFloating?.isChecked = newStatus
                }
                keepOpen = true
            }
        }
        if (!keepOpen) {
            popupWindow.dismiss()
        }
    }

    private fun updateAppUpdateBadge(show: Boolean) {
        Log.d(TAG, "showAppUpdateBadge $show")
        findViewById<FrameLayout>(R.id.toolbar_update_badge)?.let {
            // INVISIBLE hides the badges but keeps their space, so the toolbar layout does not
            // shift.
            it.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
        mainBinding?.updateBadge?.let {
            it.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun updateAppUpdatePending(plugins: List<PluginItem>?) {
        // A null list keeps the flag as it is.
        if (plugins == null) return
        if (appUpdatePending) {
            // The flag clears once the tracker returns true and stays false until a package change
            // or a new fetch sets it again.
            appUpdatePending = !PluginUpdateTracker.checkNewPlugins(
                plugins,
                mPreferenceHelper
            )
        }
    }

    private fun updatePluginUpdatePending(plugins: List<PluginItem>?) {
        if (plugins == null) return
        if (pluginUpdatePending) {
            pluginUpdatePending = !PluginUpdateTracker.checkUpdatedPlugins(
                plugins,
                mPreferenceHelper
            )
        }
    }

    private fun updateEmptyState(plugins: List<PluginItem>?) {
        // Both null and empty lists show the empty image and hide the list container.
        if (plugins != null && plugins.isNotEmpty()) {
            findViewById<ImageView>(R.id.iv_empty_plugins).visibility = View.GONE
            findViewById<CoordinatorLayout>(R.id.plugin_list_container).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_empty_plugins).visibility = View.VISIBLE
            findViewById<CoordinatorLayout>(R.id.plugin_list_container).visibility = View.GONE
        }
    }

    /**
     * For example, a package "p" at version 3 gives "p_3"; the keys make up lastUpdatesSummary.
     */
    private fun pluginKey(pluginInternalItem: PluginItem): String =
        pluginInternalItem.packageName + "_" + pluginInternalItem.version

    /**
     * The adapter is updated before the trackers run, so both checks see the same list that is
     * displayed.
     */
    private fun updatePluginListView(plugins: List<PluginItem>) {
        pluginAdapter?.setPlugins(plugins)
        updatePluginUpdatePending(plugins)
        updateAppUpdatePending(plugins)
    }

    /**
     * Every refresh goes through the country code lookup with a null oaid; only onStart passes a
     * real one.
     */
    fun refreshPluginList() = loadCountryCode(null)
    private fun loadCountryCode(oaid: String?) {
        CountryCodeProvider.request(
            applicationContext,
            object : CountryCodeCallback() {
                override fun onCountryCodeHeaderReady(countryCode: String) {
                    Log.e(TAG, "onCountryCodeHeaderReady: $countryCode")
                    // The list fetch waits for the country code, so a callback that never arrives
                    // means the list never loads.
                    updatePluginList(oaid, countryCode)
                }
            }
        )
    }

    private fun updatePluginList(oaid: String?, countryCode: String?) {
        Log.i(TAG, "updatePluginList")
        // A call made while a fetch is active is dropped, not queued, so changes that arrive
        // during it wait for the next refresh.
        pluginListJob?.let {
            if (it.isActive) {
                Log.i(TAG, "updatePluginList, isActive, return")
                return
            }
        }

        // The cached list is read before the coroutine starts, on the calling thread, and is what
        // is shown when the fetch fails.
        val dbPlugins = PluginRepository(this).getCachedPlugins()
        pluginListJob = launch {
            val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.show()

            // Setting both flags here makes updatePluginListView run both tracker checks for this
            // result.
            pluginUpdatePending = true
            appUpdatePending = true
            val result = PluginRepository(this@MainActivity)
                .fetchPlugins(oaid = oaid, countryCode = countryCode)
            val plugins = result.first
            val errorMsgId = result.second
            // A non-zero errorMsgId is a string resource id for a failure; the cached plugins are
            // shown instead and the message is shown at the end.
            if (errorMsgId != 0) {
                updatePluginListView(dbPlugins)
            } else {
                updatePluginListView(plugins)
            }

            updateEmptyState(if (errorMsgId != 0) dbPlugins else plugins)

            // The badge reflects updates for this app's own package.
            if (hasPluginUpdate("com.samsung.android.game.gamelab")) {
                Log.d(TAG, "GamePlugins update available")
                updateAppUpdateBadge(true)
            } else {
                Log.d(TAG, "GamePlugins update not available")
                updateAppUpdateBadge(false)
            }

            // The check uses the fetched list even when the fetch failed; if it fails, a dialog
            // that is still open is dismissed unless the activity is destroyed.
            if (shouldShowUpdatesList(plugins) && !updateListDialogShown) {
                showUpdatesDialog()
            } else if (!isDestroyed) {
                updatesDialog?.dismiss()
            }

            errorMsgId.takeIf { it != 0 }?.let {
                MessageHelper.show(
                    this@MainActivity,
                    getString(it)
                )
            }

            // The progress bar is hidden at the end of every fetch, error or not.
            progressBar.hide()
        }
    }

    private fun hasPluginUpdate(packageName: String): Boolean {
        // The installed version code is handed to UpdateChecker, which decides whether an update
        // exists for it.
        val vc = VersionUtil.getVersionCode(applicationContext, packageName)
        return UpdateChecker.hasUpdate(packageName, vc, mPreferenceHelper)
    }

    /**
     * True when no dialog was created yet or one is still showing, so it can be refreshed; since
     * updatesDialog is never reset to null, once a dialog is closed this stays false for this
     * activity instance.
     */
    private fun shouldShowUpdatesList(plugins: List<PluginItem>?): Boolean {
        return (updatesDialog == null || updatesDialog!!.isShowing)
                && plugins != null
                && PluginUpdatesDialog.hasUpdates(plugins)
    }

    private fun showUpdatesDialog() {
        // Fetch results can arrive after the activity is destroyed, and no dialog is built then.
        if (isDestroyed) {
            Log.w(TAG, "showUpdatesDialog, act destroyed, return")
            return
        }

        Log.d(TAG, "showUpdatesDialog")

        // Keys are sorted before joining, so the same set of updates gives the same summary in any
        // order, e.g. b_2 and a_5 give "a_5,b_2".
        val curUpdates = PluginUpdatesDialog.getUpdatablePlugins(
            this, mDatabaseHelper
        )
            .map { pluginKey(it) }
            .sorted()
            .joinToString(",")

        // A showing dialog with an identical summary is kept, so repeated refreshes do not make it
        // flicker.
        if (updatesDialog != null && updatesDialog!!.isShowing && curUpdates == lastUpdatesSummary) {
            Log.d(TAG, "showUpdatesDialog, no new changes, return")
            return
        }

        // An old dialog is dismissed before a replacement is built, so two updates dialogs never
        // overlap.
        updatesDialog?.let {
            Log.d(TAG, "showUpdatesDialog dismissing old dialog")
            it.dismiss()
        }

        Log.i(TAG, "showUpdatesDialog")
        lastUpdatesSummary = curUpdates
        Analytics.logAction(DIALOG_PLUGIN_UPDATE)

        updatesDialog = PluginUpdatesDialog(this, mDatabaseHelper)
            .setTitle(getString(R.string.DAVINCI_GLAB_NEW_UPDATES_AVAILABLE))
            .setMessage(getString(R.string.DAVINCI_GLAB_DO_YOU_WANT_TO_UPDATE_PLUGINS))
            .setPositiveButton(
                getString(R.string.DAVINCI_GLAB_UPDATE),
                { dialog, which, it ->
                    if (it !is List<*>) {
                        Toast.makeText(
                            this,
                            R.string.DAVINCI_GLAB_GOS_BIND_FAIL,
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setPositiveButton
                    }
                    onUpdatesDialogResult(it, dialog)
                })
            .setNegativeButton(
                getString(R.string.DAVINCI_GLAB_LATER),
                { dialog, which, it ->
                    dialog.dismiss()
                    // Choosing Later suppresses further updates dialogs for this instance and,
                    // through saved state, after recreation.
                    updateListDialogShown = true
                }
            )
            .setOnDismissListener {
                Log.d(
                    TAG,
                    "showUpdatesDialog onDismiss"
                )
            }.create()
        updatesDialog?.show()
    }

    private fun onUpdatesDialogResult(it: List<*>, dialog: DialogInterface) {
        // An empty selection keeps the dialog open and asks for at least one item.
        if (it.isEmpty()) {
            Toast.makeText(this, R.string.DAVINCI_SELECT_AT_LEAST_ONE_ITEM, Toast.LENGTH_SHORT).show()
            return
        }
        dialog.dismiss()

        updateListDialogShown = true

        // If multi apk is not supported, or only one item is on the list,
        // open galaxy apps store page
        if (!PackageUtil.isMultiApkSupported(packageManager) || it.size == 1) {
            Log.i(
                TAG,
                "Multi apk not supported or just 1 item is selected, opening galaxyApps single page, isMultiApkSupported=${
                    PackageUtil.isMultiApkSupported(
                        packageManager
                    )
                }, selected_items_count=${it.size}"
            )
            PackageUtil.openStorePage(
                this,
                (it[0] as PluginItem).packageName
            )
        } else {
            // Several items with multi-APK support go into one multi-update intent built from all
            // of them.
            startActivity(
                PackageUtil.createMultiUpdateIntent(
                    packageManager,
                    mPreferenceHelper, it as List<PluginItem>
                )
            )
        }
    }

    private fun createAdapter() {
        // The adapter gets the row click listener, the switch interceptor and checkTask, so
        // background work it starts runs on the same single thread as background plugin launches.
        pluginAdapter = PluginListAdapter(
            this,
            this.itemClickListener,
            this.pluginToggleInterceptor,
            this,
            this.checkTask
        )
        findViewById<RecyclerView>(R.id.rv_plugins).adapter = pluginAdapter
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_plugins).layoutManager = layoutManager
        // A vertical divider drawable is drawn between rows.
        val itemDecorator = ListDividerDecoration(
            this,
            LinearLayoutManager.VERTICAL,
            getDrawable(R.drawable.divider)
        )
        findViewById<RecyclerView>(R.id.rv_plugins).addItemDecoration(itemDecorator)
    }

    private fun setupRecyclerView() {
        createAdapter()
    }

    /**
     * Without overlay permission FLOATING_SHOW is forced off, so the switch shows on only when
     * both the preference and the permission allow it.
     */
    private fun refreshOverlayState() {
        val hasOverlayPermission = canDrawOverlay(this)
        if (!hasOverlayPermission) {
            mPreferenceHelper.putBoolean("FLOATING_SHOW", false)
        }
        val isFloatingOn = mPreferenceHelper.getBoolean("FLOATING_SHOW", true)
        Log.i(
            TAG,
            "checkOverlayPermission hasOverlayPermission=$hasOverlayPermission, isFloatingOn=$isFloatingOn"
        )
        mainBinding?.switchShowFloating?.isChecked = isFloatingOn && hasOverlayPermission

        // The permission dialog appears at most once per activity instance, across recreation,
        // while permission is missing.
        if (!overlayDialogShown) {
            if (!hasOverlayPermission) {
                showOverlayPermissionDialog()
            }
        }
    }

    private fun showOverlayPermissionDialog() {
        // Also called from onResume, where a late call must not build a dialog for a finished
        // activity.
        if (isDestroyed) {
            Log.w(TAG, "showOverlayPermissionDialog, act destroyed, return")
            return
        }

        Log.d(TAG, "showOverlayPermissionDialog")

        // A still showing dialog is dismissed before a new one replaces it.
        overlayPermissionDialog?.let {
            if (it.isShowing) it.dismiss()
        }

        Analytics.logAction(DIALOG_OVERLAY_PERMISSION)
        overlayPermissionDialog = AlertDialogBuilder(this)
            .setMessage(
                getString(
                    R.string.MAIN_ACTIVITY_FLOATING_PERMISSION_DIALOG,
                    getString(R.string.app_name)
                )
            )
            .setPositiveButton(
                getString(R.string.MAIN_ACTIVITY_FLOATING_PERMISSION_DIALOG_SETTINGS),
                { dialog, which, it ->
                    startActivity(
                        UiUtil.getOverlayPermissionIntent(packageName)
                    )
                    dialog.dismiss()
                })
            .setNegativeButton(
                getString(R.string.MAIN_ACTIVITY_FLOATING_PERMISSION_DIALOG_DENY)
            ) { dialog, _,_  -> dialog.dismiss() }
            .setOnDismissListener { clearOverlayDialog(it) }.create()
        overlayPermissionDialog?.setCancelable(true)
        overlayPermissionDialog?.show()
        // Set once the dialog is shown, so later resumes skip it even if the user denies.
        overlayDialogShown = true
    }

    private fun clearOverlayDialog(dialog: DialogInterface) {
        overlayPermissionDialog = null
    }

    private fun showUpdateDialog(pkgName: String, onNegativeButton: DialogInterface.OnClickListener) {
        // Any earlier update dialog is dismissed so only the newest one stays open.
        updateDialog?.dismiss()
        Log.d(TAG, "showUpdateDialog pkgName")
        val appName = PackageUtil.getAppLabel(this, pkgName)
        updateDialog = AlertDialogBuilder(this)
            .setTitle(getString(R.string.DAVINCI_GLAB_NEW_UPDATES_AVAILABLE))
            .setMessage(getString(R.string.DAVINCI_GLAB_DO_YOU_WANT_TO_UPDATE_PLUGIN, appName))
            .setPositiveButton(getString(R.string.DAVINCI_GLAB_UPDATE), { dialog, which,  it ->
                PackageUtil.openStorePage(
                    this,
                    pkgName
                )
                dialog.dismiss()
            })
            .setNegativeButton(getString(R.string.DAVINCI_GLAB_LATER), { d, which, _ -> onNegativeButton.onClick(d, which)
                d.dismiss() })
            .setOnDismissListener { clearUpdateDialog(it) }.create()
        updateDialog?.setCancelable(true)
        updateDialog?.show()
    }

    private fun clearUpdateDialog(dialogInterface: DialogInterface) {
        updateDialog = null
    }

    /**
     * Blocks the screen until GOS is updated: it cannot be cancelled, back or cancel finishes the
     * activity, and checkGosVersion dismisses it once the version is supported.
     */
    private fun showGosUpdateDialog() {
        if (isDestroyed || gosUpdateDialog?.isShowing == true) {
            Log.w(TAG, "showGosUpdateDialog GOS update dialog already shown, or activity is destroyed")
            return
        }
        Log.d(TAG, "showGosUpdateDialog")
        Analytics.logAction(DIALOG_GOS_UPDATE)
        gosUpdateDialog = AlertDialogBuilder(this)
            .setTitle(getString(R.string.GOS_VERSION_UPDATE_DIALOG_TITLE))
            .setMessage(getString(R.string.GOS_VERSION_UPDATE_DIALOG_MESSAGE))
            .setPositiveButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_OK)) { _, _, _ ->
                PackageUtil.openStorePage(
                    applicationContext,
                    "com.samsung.android.game.gos"
                )
            }
            .setNegativeButton(getString(R.string.GOS_VERSION_UPDATE_DIALOG_CANCEL)) { _, _, _ ->
                Analytics.logAction(TRACK_FINISH_MAINACTIVITY_GOS_VERSION_LOW)
                finish()
            }
            .setOnDismissListener { gosUpdateDialog = null }
            .create()
        gosUpdateDialog?.setCancelable(false)
        // Back is consumed on both key down and key up so the dialog never handles it, and only
        // the up event finishes the activity.
        gosUpdateDialog?.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        Log.d(TAG, "showGosUpdateDialog onBackPressed, finish")
                        Analytics.logAction(TRACK_FINISH_MAINACTIVITY_GOS_VERSION_LOW)
                        finish()
                    }
                    true
                }
                else -> false
            }
        }
        gosUpdateDialog?.show()
    }

    private fun clearSwitchOffDialog(dialog: DialogInterface) {
        switchOffDialog = null
    }

    // Handlers for turn off alert dialog
    private fun showSwitchOffDialog(
        item: PluginItem,
        onPositiveButton: DialogInterface.OnClickListener
    ) {
        switchOffDialog?.dismiss()
        val appName = PackageUtil.getApplicationName(this, item.packageName)
        var dialogMsg = getString(R.string.PLUGIN_SWITCH_OFF_DIALOG, appName)
        // Append the supported game modes for plugins that need an enable notice
        if (PluginCompatibility.needsEnableNotice(item)) {
            val supportedGamesMsg = UiUtil.getSupportedGamesMessage(
                packageManager,
                item.packageName,
                (item as PluginInternalItem).supportedModes
            )
            // A null or empty games message leaves the base text unchanged; otherwise it goes on a
            // new line.
            if (supportedGamesMsg != null && supportedGamesMsg.isNotEmpty()) {
                dialogMsg = "$dialogMsg\n$supportedGamesMsg"
            }
        }
        switchOffDialog = AlertDialogBuilder(this)
            .setMessage(dialogMsg)
            .setPositiveButtonRes(R.string.PLUGIN_SWITCH_ON) {dialog, which, other ->
                noticeDialogShown = true
                dialog.dismiss()
                onPositiveButton.onClick(dialog, which)
            }
            .setNegativeButtonRes(R.string.DIALOG_PLUGIN_ENABLE_NOTICE_CANCEL) { dialog, which, other ->
                (dialog).dismiss()
                onPositiveButton.onClick(dialog, which)
            }
            .create()
        switchOffDialog?.setCancelable(true)
        switchOffDialog?.setOnDismissListener {dialog ->
            clearSwitchOffDialog(dialog)
        }
        switchOffDialog?.show()
    }

    /**
     * Maps plugin capabilities to Android permissions, ignoring unknown ones, e.g.
     * ["audiocapture", "x"] gives [RECORD_AUDIO] and an empty list gives none.
     */
    private fun getRequiredPermissions(pluginInternalItem: PluginInternalItem): List<String> {
        val permissions: MutableList<String> =  ArrayList()
        if (!pluginInternalItem.capabilities.isEmpty()) {
            for (perm in pluginInternalItem.capabilities) {
                when (perm) {
                    "audiocapture" -> permissions.add(Manifest.permission.RECORD_AUDIO)
                }
            }
        }
        return permissions
    }

    /**
     * Shows the games a plugin supports before it is enabled; both buttons dismiss and then
     * forward the button pressed to one listener, which treats BUTTON_NEGATIVE as cancel.
     */
    private fun showEnableNoticeDialog(
        pluginInternalItem: PluginInternalItem,
        onPositiveButton: DialogInterface.OnClickListener,
        onDismiss: DialogInterface.OnDismissListener
    ) {
        // Any earlier notice is dismissed so only the newest one stays open.
        enableNoticeDialog?.dismiss()
        Log.d(TAG, "showEnableNotice")
        val dialogMsg = UiUtil.getSupportedGamesMessage(
            packageManager,
            pluginInternalItem.packageName,
            pluginInternalItem.supportedModes
        )
        enableNoticeDialog = AlertDialogBuilder(this).setMessage(dialogMsg).setPositiveButtonRes(
            R.string.DIALOG_PLUGIN_ENABLE_NOTICE_OK,
            { dialog, which, other ->
                (dialog).dismiss()
                onPositiveButton.onClick(dialog, which)
            }).setNegativeButtonRes(R.string.DIALOG_PLUGIN_ENABLE_NOTICE_CANCEL,
            { dialog, which, other -> (dialog).dismiss()
                onPositiveButton.onClick(dialog, which)
            }).create()
        enableNoticeDialog?.setCancelable(true)
        // The caller's dismiss listener runs before the field is cleared.
        enableNoticeDialog?.setOnDismissListener {
            onDismiss.onDismiss(it)
            enableNoticeDialog = null
        }
        enableNoticeDialog?.show()
    }

    // interface listener
    private fun onPluginCheckedChanged(item: PluginItem, checked: Boolean, listener: PluginCheckedListener?) {
        Log.d(TAG, "onCheckedChange $item, $checked")
        val args = Bundle()
        args.apply {
            putString("plugin", item.packageName)
            putString("enable", checked.toString())
        }
        Analytics.logEvent(PLUGIN_ACTIVATED, args)
        Analytics.logPluginState(
            item.packageName,
            if (checked) "on" else "off"
        )
        // The item holds the enum ordinal; the COMPATIBLE branch of onItemClick treats state 0 as
        // off.
        item.state =
            if (checked) PluginConstants.EnableState.ENABLED.ordinal else PluginConstants.EnableState.DISABLED.ordinal

        listener?.onCheckedChanged(item, checked)
    }

    /**
     * A plugin that needs an update gets the update dialog first, and its Later button still
     * launches it; otherwise it launches on checkTask or on the calling thread.
     */
    private fun onItemClickActionEnabled(item: PluginItem, runInBackground: Boolean) {
        Log.d(TAG, "itemClickActionPluginEnabled $item")
        if (PluginCompatibility.isUpdateRequired(this, item)) {
            showUpdateDialog(item.packageName) { _, _ ->
                handlePluginAction(item)
            }
        } else {
            if (runInBackground) {
                launch(checkTask) {
                    handlePluginAction(item)
                }
            } else {
                handlePluginAction(item)
            }
        }
    }

    private fun handlePluginAction(item: PluginItem) {
        // The database helper is passed along with the item, so the launch can use stored plugin
        // data.
        PackageUtil.launchPlugin(
            this,
            mDatabaseHelper,
            item
        )
    }
}
