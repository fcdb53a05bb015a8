/*
 * Binds one internal plugin row: an uninstalled but available plugin gets a download entry that
 * opens a store page, and an installed one gets its real label, icon, optional update badge and,
 * when it needs turning on, a switch. The root view and switch carry tags (the item, a toggle
 * listener, a dialog listener) that clickListener and checkedInterceptor can read back. A toggle
 * first reports the item through itemListener, then, for most packages, starts a service and waits
 * on the shared PluginConnectionMapManager lock and condition for a connection. If none appears,
 * the switch is flipped back on the main thread and the listener is told again.
 */
package app.plugin

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import app.launch.PluginConstants
import app.databinding.SwitchItemBaseBinding
import app.obrevia.AnalyticsLogger
import app.obrevia.CommonUiUtil
import app.obrevia.PluginUtil
import app.obrevia.VersionUtil
import app.plugin2.PluginCommonItem
import app.plugin2.PluginDatabaseHelper
import app.plugin2.PluginInternalItem
import app.util.trimToFirstSentence
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.service.ObreViaService
import com.samsung.android.game.obrevia.ui.main.ToggleInterceptorSwitch
import obrevia.plugin.PluginConnectionMapManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * coroutineScope and ioDispatcher are used only for the connect-and-wait work after a toggle;
 * checkedInterceptor is detached and reattached around each programmatic setChecked.
 */
class InternalPluginsHolder(
    private val layoutBinding: SwitchItemBaseBinding,
    private val itemListener: PluginItemListener?,
    private val clickListener: View.OnClickListener,
    private val checkedInterceptor: ToggleInterceptorSwitch.CheckedChangeInterceptor,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) : PluginViewHolder(layoutBinding) {

    /**
     * Application context, used for package lookups, starting and unbinding the service, and
     * loading icons.
     */
    private val appContext: Context = layoutBinding.root.context.applicationContext
    private val pluginManager = PluginDatabaseHelper.getInstance(appContext)

    fun bind(item: PluginInternalItem) {
        Log.d(TAG, "InstalledViewHolder.bind $item")
        // Runs first because a recycled view may still show another item's visibility, text, badge
        // or alpha.
        resetViewState(item)

        // Example: installed 0 with available 1 gives the download row; installed 0 with available
        // 0 falls through to the installed path, where the missing package ends in the dimmed
        // catch branch.
        if (item.installed == 0) {
            if (item.available == 1) {
                bindNotInstalled(item)
                return
            }
        }

        try {
            layoutBinding.titleView.setText(PluginUtil.getAppLabelOrUnknown(appContext, item.packageName))
            val packageManager: PackageManager = appContext.packageManager
            // getApplicationIcon throws NameNotFoundException for an absent package, which ends
            // binding before any tags or listeners are set.
            val icon = packageManager.getApplicationIcon(item.packageName)
            CommonUiUtil.loadIconIntoImageView(appContext, icon, layoutBinding.pluginIconView)

            setFullAlpha()
            layoutBinding.switchDivider.visibility = View.VISIBLE
            // The badge shows only when the installed version code is below
            // item.availableVersionCode.
            setUpdateBadgeVisible(shouldShowUpdateBadge(item.packageName, item))
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "bind $e")
            // Package missing: the switch area is hidden and the whole row dimmed.
            layoutBinding.containerSwitchIcon.visibility = View.INVISIBLE
            layoutBinding.switchDivider.visibility = View.INVISIBLE
            setInactiveStyle()
            return
        }

        layoutBinding.root.setTag(R.id.plugin_item, item)
        // Cleared so a recycled view does not keep the previous item's dialog listener when this
        // item returns early below.
        layoutBinding.root.setTag(R.id.turn_on_dialog_listener, null)
        layoutBinding.root.setOnClickListener(clickListener)

        // Plugins that need no turning on keep a clickable but dimmed row with no switch.
        if (!item.turnOnRequired) {
            layoutBinding.containerSwitchIcon.visibility = View.INVISIBLE
            layoutBinding.switchDivider.visibility = View.INVISIBLE
            setInactiveStyle()
            return
        }

        // Stored as a root tag for whoever shows the turn-on dialog; a positive answer checks the
        // switch through onTurnOnDialogClick.
        val turnOnDialogListener = DialogInterface.OnClickListener { dialog, which ->
            onTurnOnDialogClick(dialog, which)
        }
        layoutBinding.root.setTag(R.id.turn_on_dialog_listener, turnOnDialogListener)

        // notifyListener runs before the connection attempt, so the new state is reported even if
        // the service never connects; one package only notifies and skips the connect step.
        val pluginItemToggleListener = object : PluginItemToggleListener {
            override fun onItemToggled(item: PluginCommonItem, checked: Boolean) {
                Log.d(TAG, "onCheckedListener $checked")
                notifyListener(item)
                if (item.packageName != "com.samsung.android.game.immersivemode") {
                    onCheckedChangeConnectPluginAsync(item, checked)
                }
            }
        }
        layoutBinding.switchView.setTag(R.id.on_checked_listener, pluginItemToggleListener)
        layoutBinding.switchView.setTag(R.id.plugin_item, item)
        // Detached so setting the stored state during binding is not handled as a user toggle,
        // then reattached for real toggles.
        layoutBinding.switchView.setOnCheckedChangeInterceptor(null)
        // Example: enabled equal to ENABLED.ordinal checks the switch; any other value leaves it
        // off.
        layoutBinding.switchView.setChecked(item.enabled == PluginConstants.PluginEnabledState.ENABLED.ordinal)
        layoutBinding.switchView.setOnCheckedChangeInterceptor(checkedInterceptor)
    }

    /**
     * Only the positive button acts; other buttons leave the switch unchanged.
     */
    private fun onTurnOnDialogClick(dialog: DialogInterface, which: Int) {
        Log.d(TAG, "turnOnDialogListener onDialogClick $which")
        if (which == DialogInterface.BUTTON_POSITIVE) {
            layoutBinding.switchView.setChecked(true)
        }
    }

    private fun notifyListener(item: PluginCommonItem) {
        // With a null itemListener, toggles and reverts are not reported anywhere.
        if (itemListener != null) {
            itemListener.onItemClicked(item)
        }
    }

    /**
     * Runs on ioDispatcher. It starts ObreViaService with action "pluginConfig", waits (at most
     * CONNECTION_TIMEOUT_MS) until a connection for the package is registered, then unbinds. If no
     * service object is found, the toggle is reverted on the main thread.
     */
    private fun onCheckedChangeConnectPluginAsync(item: PluginCommonItem, checked: Boolean) {
        Log.d(TAG, "onCheckedChangeConnectPluginAsync")
        coroutineScope.launch(ioDispatcher) {
            val intent = Intent(appContext, ObreViaService::class.java)
            intent.action = "pluginConfig"
            // The package name and requested state travel as extras; the loop below then waits for
            // PluginConnectionMapManager to report a connection for this package.
            intent.putExtra("pluginPkgName", item.packageName)
            intent.putExtra("pluginState", checked)
            Log.d(TAG, "onCheckedChangeConnectPluginAsync startService")
            appContext.startService(intent)
            // await releases the lock while waiting. The loop re-checks hasConnection because a
            // wake-up does not prove this package was registered. Past the deadline the wait
            // ends, and a plugin service that never connected takes the revert path below.
            val lock = PluginConnectionMapManager.lock
            // The deadline is fixed once, before locking, so wake-ups do not extend the total
            // wait: with 10000 ms, a wake-up after 3000 ms leaves about 7000 ms for the next
            // awaitNanos.
            val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(CONNECTION_TIMEOUT_MS)
            lock.lock()
            try {
                // wait until the service has registered a connection for this plugin
                while (!PluginConnectionMapManager.hasConnection(item.packageName)) {
                    try {
                        val left = deadline - System.nanoTime()
                        if (left <= 0L) break
                        PluginConnectionMapManager.condition.awaitNanos(left)
                    } catch (e: InterruptedException) {
                        Log.d(TAG, e.toString())
                        // Restores the interrupt flag that catching InterruptedException clears.
                        Thread.currentThread().interrupt()
                    }
                }
            } finally {
                lock.unlock()
            }
            // A service found means the connection came up: it is unbound and removed from the
            // map, so the next toggle waits for a fresh connection.
            val pluginService = PluginConnectionMapManager.getPluginService(item.packageName)
            if (pluginService != null) {
                Log.d(TAG, "onCheckedChangeConnectPluginAsync unbindService ${item.packageName}")
                val service = PluginConnectionMapManager.getServiceConnection(item.packageName)
                if (service != null) {
                    try {
                        appContext.unbindService(service)
                    } catch (e: java.lang.Exception) {
                        Log.e(TAG, "unbindService error: " + e.message)
                    }
                }
                PluginConnectionMapManager.removeConnection(item.packageName)
                if (!checked) {
                    // Turning a plugin off also removes its event relations from the database.
                    pluginManager.removePluginEventRelations(item.packageName)
                }
                return@launch
            }
            // service not connected: the revert is not routed through checkedInterceptor
            withContext(Dispatchers.Main) {
                // The switch is disabled and the interceptor detached while the state is flipped
                // back, so the revert is not handled as a new toggle, and item.enabled is set to
                // match the visible state. Example: checked true with no service gives switch off
                // and enabled DISABLED.ordinal.
                layoutBinding.switchView.setEnabled(false)
                layoutBinding.switchView.setOnCheckedChangeInterceptor(null)
                if (checked) {
                    layoutBinding.switchView.setChecked(false)
                    item.enabled = PluginConstants.PluginEnabledState.DISABLED.ordinal
                } else {
                    layoutBinding.switchView.setChecked(true)
                    item.enabled = PluginConstants.PluginEnabledState.ENABLED.ordinal
                }
                layoutBinding.switchView.setOnCheckedChangeInterceptor(checkedInterceptor)
                layoutBinding.switchView.setEnabled(true)
                // Reporting again lets the listener store the reverted state.
                notifyListener(item)
            }
        }
    }

    /**
     * Used by the download row: the icon is dimmed to 0.4 while title and description stay fully
     * opaque.
     */
    fun setActiveStyle() {
        val activeAlpha = 0.4f
        layoutBinding.pluginIconView.setAlpha(activeAlpha)
        layoutBinding.titleView.setAlpha(1.0f)
        layoutBinding.descriptionView.setAlpha(1.0f)
    }

    /**
     * Dims icon, title and description alike; used when the package is missing or no switch is
     * shown.
     */
    fun setInactiveStyle() {
        val inactiveAlpha = 0.4f
        layoutBinding.pluginIconView.setAlpha(inactiveAlpha)
        layoutBinding.titleView.setAlpha(inactiveAlpha)
        layoutBinding.descriptionView.setAlpha(inactiveAlpha)
    }

    fun setFullAlpha() {
        layoutBinding.pluginIconView.setAlpha(1.0f)
        layoutBinding.titleView.setAlpha(1.0f)
        layoutBinding.descriptionView.setAlpha(1.0f)
    }

    /**
     * Replaces the switch with a download icon and makes the whole row open a store page; the icon
     * comes from pluginIconUrl when set, else from a bundled resource picked by package name.
     */
    fun bindNotInstalled(item: PluginInternalItem) {
        layoutBinding.switchView.setVisibility(View.GONE)
        layoutBinding.downloadIcon.setVisibility(View.VISIBLE)
        layoutBinding.switchDivider.visibility = View.GONE
        layoutBinding.titleView.setText(item.name)
        setActiveStyle()
        itemView.setOnClickListener { v -> onDownloadClick(item, v) }
        if (item.pluginIconUrl != null) {
            CommonUiUtil.loadUrlIntoImageView(
                appContext,
                item.pluginIconUrl,
                layoutBinding.pluginIconView
            )
        } else {
            val drawable =
                appContext.getDrawable(CommonUiUtil.getPackageIconRes(item.packageName))
            CommonUiUtil.loadIconIntoImageView(appContext, drawable, layoutBinding.pluginIconView)
        }
    }

    private fun onDownloadClick(item: PluginInternalItem, view: View?) {
        AnalyticsLogger.logEventWithParams(
            "plugin_download",
            mapOf("plugin" to item.packageName)
        )
        // Packages listed in PluginConstants.betaStorePackages open the beta store detail; all
        // others open the regular app detail page.
        if (PluginConstants.betaStorePackages.contains(item.packageName)) {
            PluginUtil.openBetaStoreDetail(appContext, item.packageName)
        } else {
            PluginUtil.openAppDetail(appContext, item.packageName)
        }
    }

    /**
     * Resets visibility, text, badge and alpha left by other bind paths. descriptionView alpha is
     * not reset here, but each later path sets it through setFullAlpha, setActiveStyle or
     * setInactiveStyle.
     */
    fun resetViewState(item: PluginInternalItem) {
        layoutBinding.containerSwitchIcon.visibility = View.VISIBLE
        layoutBinding.downloadIcon.visibility = View.GONE
        layoutBinding.switchView.visibility = View.VISIBLE
        layoutBinding.switchDivider.visibility = View.VISIBLE
        if (item.description != null) {
            layoutBinding.descriptionView.visibility = View.VISIBLE
            // Only the first sentence of the description is shown; a null description hides the
            // view.
            layoutBinding.descriptionView.setText(item.description?.trimToFirstSentence())
        } else {
            layoutBinding.descriptionView.visibility = View.GONE
        }
        layoutBinding.titleView.setText(item.name)
        setUpdateBadgeVisible(false)
        layoutBinding.pluginIconView.setAlpha(1.0f)
        layoutBinding.titleView.setAlpha(1.0f)
        itemView.setAlpha(1.0f)
    }

    /**
     * A NumberFormatException from the version lookup or conversion gives no badge. Example:
     * installed 5 and available 7 shows the badge; equal codes do not.
     */
    fun shouldShowUpdateBadge(packageName: String?, item: PluginInternalItem): Boolean {
        return try {
            if (item.availableVersionCode != null) {
                val currentVersionCode =
                    VersionUtil.getPackageVersionCode(appContext, packageName)
                currentVersionCode < (item.availableVersionCode?.toLong() ?: 0L)
            } else {
                false
            }
        } catch (e: NumberFormatException) {
            Log.e(TAG, "shouldShowUpdateBadge $e")
            false
        }
    }

    fun setUpdateBadgeVisible(show: Boolean) {
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
        layoutBinding.updateBadge.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    companion object {
        private const val TAG = "ObreVia-InternalPluginsHolder"
        /**
         * Upper bound in milliseconds for waiting on a plugin connection after a toggle.
         */
        private const val CONNECTION_TIMEOUT_MS = 10000L
    }
}
