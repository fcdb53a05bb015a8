/*
 * Shows the version of each internal plugin and offers one button to update them all, with loading
 * run as coroutines on the activity's own main scope. initialize wires the views, gets the view
 * model, observes its plugin list and starts a load. The load reads the catalogue and passes the
 * list to the view model, and the observed list is handed to the adapter. reload and the update
 * button call back into the same load and update paths. mPluginModel is lateinit, so
 * initPluginModel must run before observePlugins or updatePluginList.
 */
package com.samsung.android.game.gamelab.ui.main.oneui.pluginversions

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SeslProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ReloadableActivity
import app.obrevia.ObreViaPrefs
import app.obrevia.PluginUtil
import app.plugin.DividerDecoration
import app.plugin.RoundedCornerDecoration
import app.plugin.ui.PluginListAdapter
import app.plugin.ui.PluginViewModel
import app.plugin2.PluginInternalItem
import app.plugin2.PluginDbItem
import app.update.UpdateNotificationController
import com.samsung.android.game.obrevia.R
import obrevia.plugin.PluginCatalogue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * As its own CoroutineScope, every bare launch here uses MainScope, which runs on the main thread,
 * so launched blocks may touch views directly.
 */
class PluginVersionsActivity : ReloadableActivity(), CoroutineScope, View.OnClickListener {

    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private lateinit var mPluginModel: PluginViewModel

    /**
     * Holds the last load launch so that updatePluginList can refuse to start a second one while
     * it runs.
     */
    private var updateJob: Job? = null

    private val adapter = PluginListAdapter(this)


    /**
     * The order matters: observePlugins and updatePluginList read mPluginModel, which would throw
     * UninitializedPropertyAccessException if initPluginModel had not run first.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        setupViews()
        initPluginModel()
        observePlugins()
        updatePluginList()
    }

    override fun getLayoutId(): Int = R.layout.plugin_versions_list

    override fun reload() {
        updatePluginList()
    }

    private fun setupViews() {
        val progressBar: SeslProgressBar = findViewById(R.id.progressBar)
        progressBar.run { visibility = View.VISIBLE }
        val button: Button = findViewById(R.id.updateButton)
        button.setOnClickListener(this)
        val recycler: RecyclerView = findViewById(R.id.pluginList)
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        val dividerDrawable = recycler.resources.getDrawable(R.drawable.list_divider, recycler.context.theme)
        recycler.addItemDecoration(DividerDecoration(recycler.context, LinearLayoutManager.VERTICAL, dividerDrawable))
        recycler.addItemDecoration(RoundedCornerDecoration(recycler.context))
    }

    override fun onClick(v: View?) {
        // The tag under button_plugin_update selects the action: a PluginDbItem opens that one
        // package's detail page, and any other tapped view updates every updatable plugin at once.
        val item = v?.getTag(R.id.button_plugin_update)
        if (item is PluginDbItem) {
            startActivity(PluginUtil.getAppDetailIntent(item.packageName))
        } else if (v != null) {
            // The catalogue is read and the multi-APK intent is built inside a launch, so the
            // update runs on the main scope and ends when onDestroy cancels it.
            launch {
                val prefs = ObreViaPrefs.getInstance(applicationContext)
                val intent = PluginUtil.getMultiApkUpdateIntent(packageManager, prefs,
                        PluginUtil.filterUpdatable(PluginCatalogue(v.context).getInternalPlugins()))
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        observePlugins()
    }

    override fun onDestroy() {
        // Ends the load and update launches with the screen.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * A reload that arrives while a load is active is dropped, not queued; once the job finishes
     * or is cancelled, isActive is false and a new load starts.
     */
    private fun updatePluginList() {
        val job = updateJob
        if (null != job && job.isActive) {
            Log.i(TAG, "updatePluginList, isActive, return")
            return
        }

        updateJob = launch {
            // During a load the spinner shows and the update button is hidden, so no update can be
            // requested from a half-read list.
            findViewById<SeslProgressBar>(R.id.progressBar)?.run { visibility = View.VISIBLE }
            findViewById<Button>(R.id.updateButton)?.run { visibility = View.GONE }

            var plugins = PluginCatalogue(applicationContext).getInternalPlugins()
            mPluginModel.updatePlugins(plugins)

            findViewById<SeslProgressBar>(R.id.progressBar)?.run { visibility = View.GONE }
            // After the list is read, the plugin-update notification is dismissed and the versions
            // are reported. The button comes back only if PluginUtil.hasAnyNewerVersion says at
            // least one plugin has a newer version.
            UpdateNotificationController.dismissPluginsUpdate(applicationContext)
            UpdateNotificationController.reportPluginsVersions(applicationContext, plugins)
            if (PluginUtil.hasAnyNewerVersion(plugins)) {
                findViewById<Button>(R.id.updateButton)?.run { visibility = View.VISIBLE }
            }
        }
    }

    /**
     * A null or empty list is ignored, so the adapter keeps its previous rows. For example, an
     * empty result leaves the old list on screen.
     */
    private fun applyPluginList(plugins: List<PluginInternalItem>?) {
        if (null != plugins && plugins.isNotEmpty()) {
            adapter.submitPlugins(plugins)
            adapter.notifyDataSetChanged()
        }
    }

    private fun observePlugins() {
        // Called again on every resume: the earlier observer is dropped so only one stays.
        mPluginModel.getPlugins().removeObservers(this)
        mPluginModel.getPlugins().observe(this) {
            plugins -> applyPluginList(plugins)
        }
    }

    private fun initPluginModel() {
        mPluginModel = ViewModelProvider(this).get(PluginViewModel::class.java)
    }


    companion object {
        private const val TAG = "ObreVia-PluginVersionsActivity"
    }
}
