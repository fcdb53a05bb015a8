/*
 * Settings screen whose toggles mirror flags stored in ObreViaPrefs; the stored flag, not the
 * switch, is the source of truth. Each card owns the click handling, and its switch forwards taps
 * to the card with performClick, so both run one handler. setupViews builds the rows and starts
 * the plugin-list update. onResume brings the floating flag in line with the overlay permission.
 * updatePluginList runs as a main-scope coroutine that fills the about and plugin rows, and it
 * skips a second run while one is still active.
 */
package com.samsung.android.game.obrevia.ui.main.oneui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.ui.main.ToggleInterceptorSwitch
import com.samsung.android.game.obrevia.ui.main.oneui.about.AboutObreViaActivity
import com.samsung.android.game.gamelab.ui.main.oneui.pluginversions.PluginVersionsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.util.canDrawOverlays
import obrevia.plugin.PluginCatalogue
import app.obrevia.AnalyticsLogger
import app.obrevia.ObreViaPrefs
import app.obrevia.CommonUiUtil.createOverlayPermissionIntent
import app.obrevia.PackageUtils
import app.obrevia.PluginUtil
import app.plugin.ui.PluginViewModel
import kotlin.coroutines.CoroutineContext

class SettingsActivity : BaseActivity(), CoroutineScope {
    /**
     * This scope backs coroutineContext, so the launch in updatePluginList runs on the main thread
     * and can touch views directly.
     */
    private val scope = MainScope()
    private lateinit var viewModel: PluginViewModel
    /**
     * Holds the last plugin-list job so an overlapping call can detect it and return early.
     */
    private var updateJob: Job? = null

    override val coroutineContext: CoroutineContext
        get() {
            return scope.coroutineContext
        }

    /**
     * The switch starts from the stored flag, which defaults to true. A card tap flips the flag:
     * stored true gives toShow false, which is saved and unchecks the switch. Turning it on
     * without overlay permission instead opens the permission screen with request code 1000 and
     * saves nothing yet.
     */
    private fun initFloatingSwitch() {
        findCachedView<ToggleInterceptorSwitch>(R.id.floating_switch).also { switch ->
            switch.isChecked = ObreViaPrefs.getInstance(applicationContext).getBoolean(
                "FLOATING_SHOW", true
            )
            findCachedView<ConstraintLayout>(R.id.floating_card).setOnClickListener {
                val toShow =
                    !ObreViaPrefs.getInstance(applicationContext).getBoolean(
                        "FLOATING_SHOW", true
                    )
                val canDraw = canDrawOverlays()
                // Showing the floating view needs the overlay permission first
                if (toShow && !canDraw) {
                    startActivityForResult(
                        createOverlayPermissionIntent("com.samsung.android.game.obrevia"), 1000
                    )
                } else {
                    ObreViaPrefs.getInstance(applicationContext)
                        .putBoolean("FLOATING_SHOW", toShow)
                    switch.isChecked = toShow
                }
                // This logs the requested state even when the permission screen was opened instead
                // of saving.
                AnalyticsLogger.logEventWithParams(
                    "settings_floating_visibility", mapOf(
                        "state" to if (toShow) {
                            "enabled"
                        } else {
                            "disabled"
                        }
                    )
                )
            }
            switch.setOnClickListener {
                findCachedView<ConstraintLayout>(R.id.floating_card).performClick()
            }
        }
    }

    /**
     * On return from the permission screen, the flag and the switch follow the permission: granted
     * stores true, denied stores false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1000 -> {
                ObreViaPrefs.getInstance(applicationContext)
                    .putBoolean("FLOATING_SHOW", canDrawOverlays())
                findCachedView<ToggleInterceptorSwitch>(R.id.floating_switch).isChecked =
                    canDrawOverlays()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The flag is forced to false whenever overlays cannot be drawn, for example when permission
     * was revoked while away. Stored true with no permission becomes stored false and the switch
     * turns off. The promo card is re-evaluated on each resume.
     */
    override fun onResume() {
        super.onResume()
        val toShow = canDrawOverlays() && (ObreViaPrefs.getInstance(applicationContext)
            .getBoolean(
                "FLOATING_SHOW", true
            ))
        ObreViaPrefs.getInstance(applicationContext)
            .putBoolean("FLOATING_SHOW", toShow)
        findCachedView<ToggleInterceptorSwitch>(R.id.floating_switch).isChecked = toShow
        initPromoCard()
    }

    /**
     * Flips the update-dialog flag (default true), mirrors it on the switch and logs the new
     * state.
     */
    fun onUpdateDialogClick(view: View?) {
        val toShow =
            !ObreViaPrefs.getInstance(applicationContext).getBoolean(
                "UPDATE_DIALOG_SHOW", true
            )
        ObreViaPrefs.getInstance(applicationContext)
            .putBoolean("UPDATE_DIALOG_SHOW", toShow)
        findCachedView<ToggleInterceptorSwitch>(R.id.update_dialog_switch).isChecked = toShow


        AnalyticsLogger.logEventWithParams(
            "settings_update_dialog_visibility", mapOf(
                "state" to if (toShow) "enabled"
                else "disabled"
            )
        )
    }

    private fun initUpdateDialogSwitch() {
        findCachedView<ToggleInterceptorSwitch>(R.id.update_dialog_switch)
            .also { switch ->
                switch.isChecked = ObreViaPrefs.getInstance(applicationContext).getBoolean(
                    "UPDATE_DIALOG_SHOW", true
                )
                findCachedView<ConstraintLayout>(R.id.update_dialog_card).setOnClickListener {
                    onUpdateDialogClick(it)
                }
                switch.setOnClickListener {
                    findCachedView<ConstraintLayout>(R.id.update_dialog_card).performClick()
                }
            }
    }

    /**
     * The card is hidden first and shown only when shouldRequestNotificationPermission is true, so
     * after each call it reflects the current check.
     */
    private fun initPromoCard() {
        findCachedView<CardView>(R.id.promo_card)
            .also { view ->
                view.visibility = View.GONE
                if (PluginUtil.shouldRequestNotificationPermission(applicationContext)) {
                    view.visibility = View.VISIBLE
                    findCachedView<Button>(R.id.promo_button)
                        .setOnClickListener { onOpenAppSettingsClick(it) }
                }
            }
    }

    fun onOpenAppSettingsClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        val intent: Intent = PluginUtil.getAppSettingsIntent(packageName)
        startActivity(intent)
    }

    override fun getLayoutId(): Int = R.layout.activity_settings

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * The first lookup of an id goes to findViewById, and only non-null results are cached, so a
     * missing id is searched again on every call. The cast is unchecked, so asking for the wrong T
     * surfaces only where the view is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(PluginViewModel::class.java)
    }

    private fun initSwitches() {
        initFloatingSwitch()
        initUpdateDialogSwitch()
        // The first plugin-list update starts here; onContentReady requests another.
        updatePluginList()
    }

    private fun updatePluginList() {
        // setupViews and onContentReady both call this method, so a second call while the first
        // job runs is dropped.
        if (updateJob?.isActive == true) {
            Log.i(
                "ObreVia-SettingsActivity", "updatePluginList, isActive, return"
            )
            return
        }
        updateJob = launch {


            // isDevBuild is true only when the gamelab package is installed, and it controls the
            // about note's visibility.
            val isDevBuild = PackageUtils.isPackageExist(this@SettingsActivity, "com.samsung.android.game.gamelab")


            val internalPluginsList = PluginCatalogue(applicationContext).getInternalPlugins()
            // hasNewerVersion decides whether the plugins warning is shown.
            val hasNewerVersion = PluginUtil.hasAnyNewerVersion(internalPluginsList)
            findCachedView<TextView>(R.id.about_title).text = getString(
                R.string.DAVINCI_GLAB_ABOUT, getString(
                    R.string.app_name
                )
            )

            findCachedView<TextView>(R.id.about_note).apply {
                visibility = if (isDevBuild) View.VISIBLE else View.GONE
            }

            findCachedView<ConstraintLayout>(R.id.about_group).apply {
                setOnClickListener {
                    val intent = Intent(
                        applicationContext, AboutObreViaActivity::class.java
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("ABOUT_GAME_LAB", true)
                    startActivity(intent)
                }
            }

            findCachedView<TextView>(R.id.plugins_warning).apply {
                visibility = if (hasNewerVersion) View.VISIBLE else View.GONE
            }

            findCachedView<ConstraintLayout>(R.id.plugin_versions_group).apply {
                // With no internal plugins, the row is disabled and dimmed to 0.6 alpha; a
                // disabled view does not react to taps, so its listener stays inert.
                val hasPlugins = internalPluginsList.isNotEmpty()
                isEnabled = hasPlugins
                alpha = if (hasPlugins) 1f else 0.6f
                setOnClickListener {
                    val intent = Intent(
                        applicationContext, PluginVersionsActivity::class.java
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("ABOUT_GAME_LAB", true)
                    startActivity(intent)
                }
            }

        }
    }

    /**
     * The view model is created before the switches and the promo card are set up.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        initViewModel()
        initSwitches()
        initPromoCard()
    }

    /**
     * This asks for a second plugin-list update, which is dropped if the one started from
     * setupViews is still active.
     */
    override fun onContentReady() {
        updatePluginList()
    }
}
