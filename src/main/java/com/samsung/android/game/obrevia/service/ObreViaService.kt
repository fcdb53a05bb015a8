/*
 * Runs the foreground service that hosts game plugins. A start command for event 0 binds every
 * enabled plugin listed for that event, hands it the game package and serviceBinder, and keeps the
 * binding in PluginConnectionMapManager; event 1 stops, unbinds and clears those bindings again.
 * Plugins call back through serviceBinder to register per-event listeners in
 * pluginEventListenerMap, query values or bundles and ask about mGosConnector, and each call first
 * resolves the caller's package and category and passes PermissionChecker. mIsGameOn, mGamePkg,
 * mUserId and isCreate hold the running session and are read by connection callbacks, the restart
 * listener and perf queries, while lock orders session teardown against plugin connections that
 * arrive late. Enable or disable toggles go through short PluginStateConnection bindings followed
 * by reloadPluginSettings.
 */
package com.samsung.android.game.obrevia.service

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.provider.Settings
import android.util.Log
import com.samsung.gamelab.GosConnectionListener
import com.samsung.gamelab.IGameLabEventListener
import com.samsung.gamelab.IGameLabPluginService
import com.samsung.gamelab.IGameLabService
import app.util.CollectionUtil
import app.launch.PluginConstants
import app.plugin2.PluginCommonItem
import app.plugin2.PluginDatabaseHelper
import dispatch.GameEventDispatcher
import app.events.CloseSystemDialogEvent
import app.events.EventBus
import app.events.GosListener
import app.events.PluginKilledEvent
import app.events.PluginsRestartEvent
import app.events.ThreadHelper
import features.AutoLockObserver
import app.obrevia.bridge.BundleCommandHandler
import app.obrevia.bridge.ObreViaJsonCommands
import gos.EventListenerView
import gos.GosFeatures
import gos.GosServiceManager
import gos.PerfParamRequestManager
import gos.PerfRequestData
import app.update.ObreViaNotificationManager
import orientation.OrientationHandler
import permission.PermissionChecker
import obrevia.plugin.PluginConnectionMapManager
import gos.PluginPackageListenerMap
import obrevia.plugin.PluginFeatureAccess
import obrevia.plugin.PluginCatalogue
import receiver.BroadcastEventReceiverBase
import settings.ProviderSettingsUtil
import app.obrevia.AnalyticsLogger
import app.obrevia.ObreViaPrefs
import app.obrevia.PackageContextCache
import app.obrevia.PluginUtil
import java.util.concurrent.atomic.AtomicInteger
import java.util.stream.Collectors
import org.json.JSONException
import org.json.JSONObject

class ObreViaService : Service() {
    /**
     * Singleton holding each plugin's type, enabled state and event relations; resolvePluginType
     * reads it and the enable-state paths write it.
     */
    private lateinit var mDatabaseHelper: PluginDatabaseHelper

    //Auto lock observer
    private lateinit var mAutoLockObserver: AutoLockObserver

    // settings provider observers
    private lateinit var mSettingsObservers: ProviderSettingsUtil

    //perf request manager
    private lateinit var mPerfParamRequestManager: PerfParamRequestManager

    /**
     * True from a start event (0) until a stop event (1). It decides whether plugin connections
     * are kept, whether start commands leave the foreground state and whether perf queries are
     * answered.
     */
    var mIsGameOn = false
    /**
     * Game package of the running session, passed to plugins on start and restart; null outside a
     * session, which also makes mEventBusListener skip restarts.
     */
    private var mGamePkg: String? = null
    /**
     * Create flag from the last start event; the parameter of the same name in
     * handleGameLabsCommand shadows it, so it is set there through this.isCreate.
     */
    private var isCreate = false
    /**
     * User id from the last start event; null after a stop, where restarts fall back to 0.
     */
    private var mUserId: Int? = null

    //GOS
    private var mGosConnector: GosServiceManager? = null
    private var mGameEventDispatcher: GameEventDispatcher? = null

    /**
     * Guards the stop-event teardown and each plugin connection's onServiceConnected, so a
     * connection arriving during teardown is either stored before removeAllConnections runs or
     * sees mIsGameOn false and unbinds itself.
     */
    private val lock = Any()

    /**
     * Listeners registered by plugins per event type and caller package; shared with
     * mSettingsObservers and, through ListenerMapView, with the perf manager and the notifier.
     */
    private val pluginEventListenerMap = PluginPackageListenerMap()

    /**
     * The ObreViaNotificationManager object itself; onCreate initializes it and onDestroy cancels
     * all its notifications.
     */
    private val foregroundNotifier = ObreViaNotificationManager

    /**
     * Reconnect attempts for mGosConnector after disconnects: 0 is a fresh budget, each retry adds
     * one, and a bind failure or critical error sets 6 so the check against 5 in onBindDisconnect
     * stops further retries. It is changed from bind callbacks, posted retries and start commands.
     */
    private val mReconnectCount = AtomicInteger(0)

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Moves the orientation update off the main thread that delivers this callback onto
        // ThreadHelper.executor.
        ThreadHelper.executor.execute {
            OrientationHandler.onOrientationChanged(newConfig.orientation)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate()")
        // The connector, dispatcher and database helper are singletons looked up with
        // applicationContext.
        mGosConnector = GosServiceManager.getInstance(applicationContext)
        mGameEventDispatcher = GameEventDispatcher.getInstance(applicationContext)
        mDatabaseHelper = PluginDatabaseHelper.getInstance(applicationContext)
        // The perf manager gets a view of event-10 listeners that reads pluginEventListenerMap on
        // each call, so listeners added later in registerListener are visible to it.
        mPerfParamRequestManager =
            PerfParamRequestManager(applicationContext, mPluginHost.getListenerMap(10))
        // AutoLockObserver receives the service itself; it is registered here and unregistered
        // first in onDestroy.
        mAutoLockObserver = AutoLockObserver(this)
        mAutoLockObserver.register()
        mSettingsObservers = ProviderSettingsUtil(applicationContext, pluginEventListenerMap)
        // The notifier builds intents for this service through this provider and receives the
        // event-13 listener view.
        foregroundNotifier.initialize(object : ObreViaNotificationManager.IntentProvider {
            override fun createIntent(): Intent {
                return Intent(applicationContext, ObreViaService::class.java)
            }
        }, mPluginHost.getListenerMap(13))

        // The receiver and EventBus subscriber are property objects created with the instance, so
        // they exist before this registration; onDestroy undoes both.
        mBroadcastEventReceiver.register(this)
        EventBus.register(PluginsRestartEvent::class.java, mEventBusListener)
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy ")
        // Teardown mirrors onCreate; OrientationHandler.release goes to the executor just as
        // orientation changes do.
        mAutoLockObserver.unregister()
        mSettingsObservers.release()
        mBroadcastEventReceiver.unregister(this)
        EventBus.unregister(mEventBusListener)
        foregroundNotifier.cancelAll(applicationContext)
        ThreadHelper.executor.execute {
            OrientationHandler.release(applicationContext)
        }
        mGosConnector?.unbindGosService(applicationContext)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand()")
        // Each start command gives the mGosConnector retry loop a fresh budget.
        resetReconnectCount()
        val action = intent?.action
        Log.d(TAG, "onStartCommand() intent=" + intent + ", action=" + action)
        // Null intents, as on a sticky restart, and unknown actions are only logged and never
        // enter the foreground state.
        if (intent == null || !isSupportedAction(action)) {
            Log.w(TAG, "onStartCommand: $intent null or incorrect")
        } else {
            // Foreground is entered before the action is handled and left only when the branch
            // sets needStop; a running game keeps it.
            setServiceForeground(true)

            val needStop: Boolean
            // Game lab commands decide needStop themselves: false for a start event or while a
            // game runs.
            if (action == "com.samsung.android.game.obrevia.GAMELABS_SERVICE") {
                needStop = handleGameLabsCommand(applicationContext, intent)
            } else if (action == "pluginConfig") {
                // Toggle from an intent with needUnbind false, so the PluginStateConnection stays
                // stored. Without pluginPkgName nothing is toggled, but foreground is still left.
                val pluginpkgName = intent.getStringExtra("pluginPkgName")
                val pluginState = intent.getBooleanExtra("pluginState", false)
                Log.d(TAG, pluginState.toString())
                if (pluginpkgName != null) {
                    changePluginState(pluginpkgName, pluginState, false)
                }
                needStop = true
            } else if (action == CHANGE_PLUGIN_ENABLE_STATUS_ACTION) {
                handleEnableStatusChange(intent)
                needStop = true
            } else if (action == "INTENT_ACTION_PLUGIN_NOTIFICATION_CLICK") {
                // Notification clicks keep the foreground state only while a game session runs.
                foregroundNotifier.onPluginNotificationClick(intent)
                needStop = !mIsGameOn
            } else if (action != "INTENT_ACTION_OBREVIA_NOTIFICATION_CLICK") {
                Log.w(TAG, "unexpected intent action $intent")
                needStop = true
            } else {
                foregroundNotifier.onObreViaNotificationClick(intent)
                needStop = !mIsGameOn
            }

            if (needStop) {
                setServiceForeground(false)
            }
        }

        // START_STICKY is returned for every command, handled or not.
        return START_STICKY
    }

    /**
     * Enabling sets ENABLED and adds a relation for startEvent, which defaults to 0, the
     * game-start event; disabling sets DISABLED and removes all of the plugin's relations. The
     * ordinal is then persisted with setPluginEnabled. A missing pkgName returns before
     * reloadPluginSettings, while an unknown package skips the database but still reloads.
     */
    private fun handleEnableStatusChange(intent: Intent) {
        val startEvent = intent.getIntExtra("startEvent", 0)
        val state = intent.getBooleanExtra("enableStatus", false)
        val pluginPkgName = intent.getStringExtra("pkgName") ?: return
        val dbItem = mDatabaseHelper.getPluginByPkgName(pluginPkgName)
        if (dbItem != null) {
            if (state) {
                dbItem.enabled = PluginConstants.PluginEnabledState.ENABLED.ordinal
                mDatabaseHelper.addPluginEventRelation(pluginPkgName, startEvent)
            } else {
                dbItem.enabled = PluginConstants.PluginEnabledState.DISABLED.ordinal
                mDatabaseHelper.removePluginEventRelations(pluginPkgName)
            }
            mDatabaseHelper.setPluginEnabled(pluginPkgName, dbItem.enabled)
        }

        reloadPluginSettings(applicationContext)
    }

    /**
     * On true, starts foreground with notification id 2000; if the platform throws
     * ForegroundServiceStartNotAllowedException, the error is logged and reported and the service
     * stops itself. On false, the notification is removed together with the foreground state. In
     * both cases the notifier is told the requested state.
     */
    private fun setServiceForeground(serviceForeground: Boolean) {
        Log.d(TAG, "setServiceForeground $serviceForeground")
        if (serviceForeground) {
            try {
                startForeground(2000, foregroundNotifier.buildNotification(applicationContext)
                )
            } catch (e: ForegroundServiceStartNotAllowedException) {
                Log.e(TAG, "startForeground: ", e)
                AnalyticsLogger.logException(e)
                stopSelf()
            }
        } else {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        foregroundNotifier.updateForegroundState(applicationContext, serviceForeground)
    }

    /**
     * The same five actions onStartCommand branches on; anything else, including null, gives
     * false.
     */
    private fun isSupportedAction(action: String?): Boolean {
        val supported = (action == "com.samsung.android.game.obrevia.GAMELABS_SERVICE" || action == "pluginConfig" || action == CHANGE_PLUGIN_ENABLE_STATUS_ACTION || action == "INTENT_ACTION_PLUGIN_NOTIFICATION_CLICK" || action == "INTENT_ACTION_OBREVIA_NOTIFICATION_CLICK")
        if (!supported) {
            Log.w(TAG, "unexpected intent action $action")
        }
        return supported
    }

    /**
     * @return needStop
     */
    private fun handleGameLabsCommand(context: Context, intent: Intent): Boolean {
        // A missing eventType defaults to -999, which matches no branch, so the result is just
        // !mIsGameOn.
        val eventType = intent.getIntExtra("eventType", -999)
        val pkg = intent.getStringExtra("pkgName")
        val isCreate = intent.getBooleanExtra("isCreate", false)
        val userId = intent.getIntExtra("userId", 0)
        Log.d(
            TAG,
            "onStartCommand(), type=" + eventType + ", pkg=" + pkg + ", isCreate=" + isCreate + " thread=" + Thread.currentThread().name
        )

        var needStop = true
        when (eventType) {
            // The session fields are set before binding, so plugin connections that arrive
            // afterwards see mIsGameOn true and the right game. This branch always keeps
            // foreground.
            0 -> {
                mGameEventDispatcher?.onGameStarted(context, pkg)
                mIsGameOn = true
                mGamePkg = pkg
                this.isCreate = isCreate
                mUserId = userId
                // mGosConnector binds with gosBindListener and its retry budget.
                establishConnectionWithGos()
                // Binds the plugins related to event 0 and passes the game, create flag and user
                // to each of them.
                establishConnectionsForEvent(eventType, pkg, isCreate, userId)
                needStop = false
            }
            1 -> {
                // Runs under lock so it cannot interleave with a plugin's onServiceConnected.
                // Listeners receive event 1 with no request while their plugins are still bound,
                // and only then are the connections stopped and unbound.
                synchronized(lock) {
                    mIsGameOn = false
                    mGamePkg = null
                    mUserId = null
                    propagateEventToPlugins(eventType, null)
                    mPerfParamRequestManager.clearRequests()
                    removeAllConnections(userId)
                    mGameEventDispatcher?.onGameStopped(context, pkg)
                }
                // Notification cleanup, orientation release and cache clearing happen outside the
                // lock.
                foregroundNotifier.cancelAll(context)
                ThreadHelper.executor.execute {
                    OrientationHandler.release(context)
                }
                PackageContextCache.clearCache()
            }
            // Event 11 forwards the extraJsonparm string and event 9 forwards nothing; neither
            // changes the session.
            11 -> propagateEventToPlugins(
                eventType,
                intent.getStringExtra("extraJsonparm")
            )
            9 -> propagateEventToPlugins(eventType, null)
        }
        // Example: event 11 during a game leaves needStop true, but mIsGameOn is true, so the
        // result is false and foreground stays; event 1 clears mIsGameOn first, so the result is
        // true.
        return needStop && !mIsGameOn
    }

    /**
     * Calls onEvent on each non-null listener registered for eventType. A RemoteException from one
     * plugin is logged and the loop continues with the next.
     */
    private fun propagateEventToPlugins(eventType: Int, eventReq: String?) {
        Log.d(TAG, "propagateEventToPlugins eventType=$eventType")

        val plugins = pluginEventListenerMap.getListeners(eventType)

        for (listener in plugins) {
            if (listener != null) {
                try {
                    listener.onEvent(eventType, eventReq)
                } catch (e: RemoteException) {
                    Log.d(TAG, "propagateEventToPlugins e=$e", e)
                }
            }
        }
    }

    /**
     * Only two broadcasts act. A PACKAGE_ADDED for the package compared below rebinds
     * mGosConnector with a fresh retry budget, and ACTION_CLOSE_SYSTEM_DIALOGS is reposted on
     * EventBus as CloseSystemDialogEvent. A null intent or action, or any other broadcast, is
     * ignored.
     */
    private val mBroadcastEventReceiver: BroadcastEventReceiverBase = object : BroadcastEventReceiverBase() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.i(TAG, "mBroadcastEventReceiver onReceive: $intent")
            val pkg = BroadcastEventReceiverBase.getPackageName(intent)
            val action = intent?.action
            if (intent == null || action == null) {
                Log.w(TAG, "mBroadcastEventReceiver onReceive intent=$intent, action=$action, return")
                return
            }
            if (action == "android.intent.action.PACKAGE_ADDED" && pkg != null && pkg == "com.samsung.android.game.gos") {
                Log.i(TAG, "mBroadcastEventReceiver onReceive GOS updated, bind again")
                resetReconnectCount()
                mGosConnector?.bindGosService(applicationContext, null, true)
            } else if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                // Broadcasts carrying this marker value are ignored
                val pid = intent.getIntExtra("self", -1)
                // The extra defaults to -1 when absent and is compared with the hash of this app's
                // package name; the same value is carried in the posted event.
                if (pid != packageName.hashCode()) {
                    Log.i(TAG, "mBroadcastEventReceiver onReceive ACTION_CLOSE_SYSTEM_DIALOGS")
                    EventBus.postAsync(CloseSystemDialogEvent(pid))
                }
            }
        }
    }

    /**
     * Listener for the session binding made at game start; it drives the retry counter.
     */
    private val gosBindListener: GosListener = object : GosListener {
        override fun onBindFail() {
            Log.e(TAG, "establishConnectionWithGOS onBindFail")
            // 6 is above the retry limit of 5, so a later disconnect does not rebind.
            mReconnectCount.set(6)
        }

        override fun onBindSuccess() {
            Log.d(TAG, "establishConnectionWithGOS onBindSuccess")
            // Success restores the budget and stores the reply to get_global_data in ObreViaPrefs
            // through GosFeatures.
            mReconnectCount.set(0)
            val globalJson = mGosConnector?.requestData("get_global_data", null)
            GosFeatures.writeGlobalData(globalJson, ObreViaPrefs.getInstance(applicationContext))
        }

        override fun onCriticalError(message: String?) {
            Log.e(TAG, "onCriticalError: $message")
            mReconnectCount.set(6)
        }

        override fun onBindDisconnect() {
            // Retries while fewer than 5 attempts were made. Each retry waits 500 ms on the main
            // looper, counts itself and rebinds with this same listener, since this inside the
            // lambda is the listener object. Example: counts 0 to 4 allow a retry, so at most five
            // retries follow one another before the log-only branch, and a success resets the
            // count to 0.
            if (mReconnectCount.get() < 5) {
                Log.w(TAG, "establishConnectionWithGOS onBindDisconnect, try reconnecting count=$mReconnectCount")
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    mReconnectCount.incrementAndGet()
                    Log.i(TAG, "onBindDisconnect: reconnect attempt $mReconnectCount")
                    mGosConnector?.bind(applicationContext, this)
                }, 500)
            } else {
                Log.e(
                    TAG,
                    "establishConnectionWithGOS onBindDisconnect, count=$mReconnectCount, don't reconnect"
                )
            }
        }
    }

    /**
     * Restarts the plugin services named in a PluginsRestartEvent during a session; packages
     * without a stored service are skipped. Packages in PLUGIN_PKG_FOR_FAKE_STOP_START get the
     * full stop and start sequence with the current game, create flag and user, and those in
     * PLUGIN_PKG_FOR_FAKE_PAUSE_RESUME get pause then resume. An exception for one package is
     * logged and the loop goes on.
     */
    private val mEventBusListener: EventBus.Subscriber = object : EventBus.Subscriber {
        override fun onEvent(event: Any) {
            if (event !is PluginsRestartEvent) {
                return
            }
            Log.i(TAG, "mEventBusListener $event")
            val packages: Set<String> = event.packages
            // The Thread.sleep calls below block the calling thread, so events delivered on the
            // main thread are dropped; without a game package there is no session to restart into.
            if (ThreadHelper.isMainThread() || mGamePkg == null) {
                Log.w(
                    TAG,
                    "mEventBusListener return, mGamePkg= " + mGamePkg + ", isMainThread= " + ThreadHelper.isMainThread()
                )
                return
            }
            for (pkg in packages) {
                val pluginService = PluginConnectionMapManager.getPluginService(pkg) ?: continue
                try {
                    val stopStartPackages = PluginConstants.Packages.PLUGIN_PKG_FOR_FAKE_STOP_START
                    if (stopStartPackages.contains(pkg)) {
                        Log.i(TAG, "mEventBusListener pluginService.stop, pluginService.start for $pkg")
                        pluginService.stop()
                        pluginService.stopForUser(mUserId ?: 0)
                        Thread.sleep(50L)
                        pluginService.prepare(mGamePkg, serviceBinder)
                        pluginService.create(mGamePkg, serviceBinder, isCreate)
                        pluginService.start(mGamePkg, serviceBinder, isCreate, mUserId ?: 0)
                        // continue skips the pause/resume check, so a package in both lists only
                        // gets stop and start.
                        continue
                    }
                    val pauseResumePackages = PluginConstants.Packages.PLUGIN_PKG_FOR_FAKE_PAUSE_RESUME
                    if (pauseResumePackages.contains(pkg)) {
                        Log.i(TAG, "mEventBusListener pluginService.pause, pluginService.resume for $pkg")
                        pluginService.pause(serviceBinder)
                        Thread.sleep(50L)
                        pluginService.resume(serviceBinder)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "mEventBusListener $e")
                }
            }
        }
    }

    /**
     * Called by start commands, the package-added broadcast and setConnectionListener, each of
     * which begins a new bind cycle.
     */
    private fun resetReconnectCount() {
        if (mReconnectCount.get() != 0) {
            mReconnectCount.set(0)
        }
    }

    /**
     * One-shot binding that delivers enable or disable to a plugin. With mNeedUnbind it releases
     * the binding right after the call. Without it the connection stays in
     * PluginConnectionMapManager like a game connection.
     */
    inner class PluginStateConnection(
        private val mEnabled: Boolean,
        private val mService: ObreViaService,
        private val mPluginName: String,
        private val mNeedUnbind: Boolean
    ) : ServiceConnection {
        /**
         * Runs once the plugin's service binds; mEnabled selects enable or disable, and
         * serviceBinder is passed so the plugin can call back.
         */
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            Log.i(TAG, "changePluginState Service CONNECTED !")
            val pluginService = IGameLabPluginService.Stub.asInterface(iBinder)
            try {
                if (mEnabled) {
                    Log.i(TAG, "changePluginState send enable pluginService.enable")
                    pluginService.enable(serviceBinder)
                } else {
                    Log.i(TAG, "changePluginState send enable pluginService.disable")
                    pluginService.disable(serviceBinder)
                }
            } catch (e: RemoteException) {
                Log.e(TAG, "changePluginState onServiceConnected$e", e)
            }

            // The connection is stored even if the enable or disable call threw. A game connection
            // of the plugin stays in the map; this binding is then released at once.
            val gameConnection = PluginConnectionMapManager.getServiceConnection(mPluginName)
            if (gameConnection != null && gameConnection !is PluginStateConnection) {
                mService.applicationContext.unbindService(this)
                return
            }
            PluginConnectionMapManager.addConnection(mPluginName, this, pluginService)

            if (mNeedUnbind) {
                unbindAndRemove()
            }
        }

        /**
         * Drops the map entry for mPluginName.
         */
        override fun onServiceDisconnected(componentName: ComponentName) {
            PluginConnectionMapManager.removeConnection(mPluginName)
            Log.w(TAG, "changePluginState Service unexpectedly disconnected !")
        }

        /**
         * Used by establishConnectionsForEvent to replace a leftover toggle binding with a game
         * connection, and after a one-shot toggle call.
         */
        fun unbindAndRemove() {
            mService.applicationContext.unbindService(this)
            PluginConnectionMapManager.removeConnection(mPluginName)
        }
    }

    /**
     * The binder handed to plugins and to every client of onBind. Each method resolves its caller
     * from Binder.getCallingUid, so the result reflects the remote caller only while the method
     * runs inside the incoming binder call. Callers missing from the database, or rejected by
     * resolvePluginType, get no effect or null.
     */
    private val serviceBinder: IGameLabService.Stub = object : IGameLabService.Stub() {
        override fun registerListener(listener: IGameLabEventListener?, eventJson: String?) {
            val identity =
                resolveCallerIdentity()
            val callerPkgName = identity.first
            val pluginType = identity.second

            // Any missing part ends the call silently; the remote caller sees no error.
            if (callerPkgName == null || pluginType == null || listener == null || eventJson == null) {
                Log.w(
                    TAG,
                    "registerListener pluginType=" + pluginType + ", callerPkg=" + callerPkgName + ", listener=" +
                            listener + ", eventJsonLen=" + eventJson?.length + ", return"
                )
                return
            }

            var eventReq: String?
            var pluginPkgName: String
            val eventType: Int

            try {
                val json = JSONObject(eventJson)
                // pluginPkgName defaults to the caller and is only logged; the listener is stored
                // under the caller's own package.
                pluginPkgName = json.optString("pluginPkgName", callerPkgName)
                // eventType defaults to -1 when absent and then goes through the permission check
                // like any other type.
                eventType = json.optInt("eventType", -1)
                eventReq = json.optString("eventRequest")

                Log.d(
                    TAG, "registerListener pluginPkgName=" + pluginPkgName
                            + ", callerPkgName=" + callerPkgName + ", eventType=" + eventType + ", eventReq=" + eventReq
                            + ", listener=" + listener
                )
            } catch (e: JSONException) {
                Log.e(TAG, "registerListener $e", e)
                return
            }

            val permissionChecker = PermissionChecker
            // Permission is checked per category and event before anything is stored.
            val allowed = permissionChecker.canRegisterListener(pluginType, eventType)
            if (!allowed) {
                Log.w(
                    TAG,
                    "registerListener pluginType=" + pluginType + ", eventType=" + eventType + ", permission denied, return"
                )
                return
            }

            // Stored under the caller package; unregisterListener removes it by the same event
            // type and package.
            pluginEventListenerMap.addListener(eventType, callerPkgName, listener)

            // Event 10 also starts perf polling. An eventRequest such as
            // {"interval":1000,"requestJson":"..."} becomes PerfRequestData(requestJson, 1000) for
            // the caller, and start is called after each add. A malformed request is logged, but
            // the listener stays registered.
            if (eventType == 10) {
                if (eventReq == null) {
                    return
                }
                try {
                    val eventReqJson = JSONObject(eventReq)
                    val interval = eventReqJson.optInt("interval")
                    val requestJson = eventReqJson.optString("requestJson")
                    val perfRequestData = PerfRequestData(requestJson, interval)
                    mPerfParamRequestManager.addRequest(callerPkgName, perfRequestData)
                    mPerfParamRequestManager.start()
                } catch (e: JSONException) {
                    Log.e(TAG, "registerListener $e", e)
                }
            } else if (eventType == 12) {
                // Event 12 observes the screen brightness mode system setting on behalf of the
                // caller.
                mSettingsObservers.registerKey(Settings.System.SCREEN_BRIGHTNESS_MODE, callerPkgName)
            } else if (eventType == 14) {
                // Event 14 observes the settings provider URIs listed under
                // gameplugins_settings_provider_uris. A missing array registers nothing, and parse
                // errors are logged while the listener stays.
                try {
                    eventReq = if (eventReq == null) "{}" else eventReq
                    val pluginUriArray = JSONObject(
                        eventReq
                    ).optJSONArray("gameplugins_settings_provider_uris")
                    if (pluginUriArray != null) {
                        mSettingsObservers.registerUris(CollectionUtil.toStringList(pluginUriArray), callerPkgName)
                    }
                } catch (e: JSONException) {
                    Log.e(TAG, "registerListener $e")
                } catch (e: NullPointerException) {
                    Log.e(TAG, "registerListener $e")
                }
            }
        }

        // After a canRegisterForStart check, records a database relation from the caller to
        // eventType, the same call handleEnableStatusChange makes on enable.
        override fun updateState(pluginPkgName: String?, eventType: Int) {
            val identity =
                resolveCallerIdentity()
            val callerPkgName = identity.first
            val pluginType = identity.second

            if (callerPkgName == null || pluginType == null) {
                Log.w(
                    TAG,
                    "registerListenerForStart pluginType=" + pluginType + ", callerPkg=" + callerPkgName + ", return"
                )
                return
            }
            val allowed = PermissionChecker.canRegisterForStart(pluginType, eventType)
            if (!allowed) {
                Log.w(
                    TAG, "registerListenerForStart pluginType=" + pluginType + ", eventType=" + eventType +
                            ", no permission, return"
                )
                return
            }
            mDatabaseHelper.addPluginEventRelation(callerPkgName, eventType)
        }

        // Applies only the identity check, with no PermissionChecker call. The listener is removed
        // by event type and caller package, and for event 10 the caller's perf request is dropped
        // as well.
        override fun unregisterListener(listener: IGameLabEventListener?, plugEventType: Int) {
            val identity =
                resolveCallerIdentity()
            val callerPkgName = identity.first
            val pluginType = identity.second

            if (callerPkgName == null || pluginType == null) {
                Log.w(
                    TAG, "registerListener pluginType=" + pluginType + ", callerPkg=" + callerPkgName +
                            ", eventType=" + plugEventType + ", return"
                )
                return
            }

            pluginEventListenerMap.removeListener(plugEventType, callerPkgName)
            if (plugEventType == 10) {
                mPerfParamRequestManager.removeRequest(callerPkgName)
            } else if (plugEventType == 12 || plugEventType == 14) {
                // Unregistering event 12 or 14 drops the caller's settings observers for that event.
                mSettingsObservers.unregister(callerPkgName, plugEventType)
            }
        }

        // Resolves the caller, checks canRequest by category, command, package and uid, then
        // validate returns the parameter to use plus a valid flag. Two commands are handled here
        // and all others go to ObreViaJsonCommands with mPluginHost, and the result passes through
        // filterResult for the caller's category. null means the caller was unknown, denied or
        // sent an invalid parameter.
        override fun queryValue(command: String?, parm: String?): String? {
            val identity =
                resolveCallerIdentity()
            val callerPkgName = identity.first
            val pluginType = identity.second
            val callerUid = identity.third

            if (callerPkgName == null || pluginType == null) {
                Log.w(
                    TAG,
                    "requestWithJSON pluginType=" + pluginType + ", callerPkg=" + callerPkgName + ", return"
                )
                return null
            }

            val permissionChecker = PermissionChecker
            val allowed = permissionChecker.canRequest(
                pluginType,
                command,
                this@ObreViaService,
                callerPkgName,
                callerUid
            )
            if (!allowed) {
                Log.w(
                    TAG, "requestWithJSON pluginType=" + pluginType + ", command=" + command +
                            ", no permission, return"
                )
                return null
            }

            val validated =
                permissionChecker.validate(
                    pluginType,
                    command,
                    parm
                )
            // Later steps use this processed parameter, not the raw parm.
            val processedParm = validated.first
            val isValid = validated.second

            if (!isValid) {
                Log.w(
                    TAG, "requestWithJSON(), " + command + ", " + parm + ", callerPkgName="
                            + callerPkgName + ", isValid=" + false + ", return"
                )
                return null
            }

            val result =
                when (command) {
                    "perf_data_get_latest_session_info" -> {
                        queryPerfData(command, processedParm)
                    }
                    "gameplugins_change_plugin_state" -> {
                        // The caller can only toggle its own package, because callerPkgName is
                        // passed instead of a package from the request.
                        changePluginStateFromBinder(callerPkgName, processedParm)
                    }
                    else -> {
                        ObreViaJsonCommands.executeJsonCommand(mPluginHost, callerPkgName, command, processedParm)
                    }
                }
            return permissionChecker.filterResult(
                pluginType,
                command,
                result
            )
        }

        // Same identity and canRequest checks as queryValue, but without validate or filterResult;
        // BundleCommandHandler builds the reply.
        override fun queryBundle(command: String?, parm: Bundle?): Bundle? {
            Log.d(TAG, "requestWithBundle")
            val identity =
                resolveCallerIdentity()
            val callerPkgName = identity.first
            val pluginType = identity.second
            val callerUid = identity.third


            if (callerPkgName == null || pluginType == null) {
                Log.w(
                    TAG,
                    "requestWithJSON pluginType=" + pluginType + ", callerPkg=" + callerPkgName + ", return"
                )
                return null
            }

            val permissionChecker = PermissionChecker
            val allowed = permissionChecker.canRequest(
                pluginType,
                command,
                this@ObreViaService,
                callerPkgName,
                callerUid
            )
            if (!allowed) {
                Log.w(
                    TAG, "requestWithJSON pluginType=" + pluginType + ", command=" + command +
                            ", no permission, return"
                )
                return null
            }

            return BundleCommandHandler.respondWithBundle(
                this@ObreViaService,
                command, parm, callerPkgName
            )
        }

        // Reports whether mGosConnector is bound: true at once if it already is, otherwise it
        // binds with a one-shot listener that reports the bind result and then removes itself. A
        // caller without a valid category gets false, and a null callback gets nothing.
        override fun setConnectionListener(callback: GosConnectionListener?) {
            val pluginType =
                resolveCallerIdentity().second
            if (pluginType != null && callback != null) {
                if (mGosConnector != null && mGosConnector!!.isBound()) {
                    callback.onConnectionResult(true)
                    return
                }

                val bindListener: GosListener = object : GosListener {
                    override fun onBindFail() {
                        Log.d(TAG, "establishConnectionWithGOS onBindFail")
                        dispatchBindResult(false, callback, this)
                    }

                    override fun onBindSuccess() {
                        Log.d(TAG, "establishConnectionWithGOS onBindSuccess")
                        dispatchBindResult(true, callback, this)
                    }

                    override fun onCriticalError(message: String?) {
                        Log.e(TAG, "onCriticalError: $message")
                    }

                    // Disconnects are not reported to the plugin.
                    override fun onBindDisconnect() {

                    }
                }
                Log.d(TAG, "bindToGos: ")
                // This bind also restarts the session's retry budget.
                resetReconnectCount()
                mGosConnector?.bind(applicationContext, bindListener)
            } else {
                callback?.onConnectionResult(false)
            }
        }

        // A RemoteException from the callback is only logged, so the listener is still removed
        // afterwards.
        private fun dispatchBindResult(success: Boolean, callback: GosConnectionListener?, listener: GosListener) {
            try {
                callback?.onConnectionResult(success)
            } catch (e: RemoteException) {
                Log.e(TAG, Log.getStackTraceString(e))
            }

            // Removal is posted to the main looper, so it runs after the current bind callback
            // has returned, also when the caller's process has died.
            val handler = Handler(mainLooper)
            handler.post {
                mGosConnector?.unregisterListener(listener)
            }
        }
    }

    /**
     * Maps the caller's uid to a package with getNameForUid and then to a category. It returns all
     * nulls when the package manager or the name is missing, and a null category when
     * resolvePluginType rejects the package.
     */
    private fun resolveCallerIdentity(): Triple<String?, PluginConstants.Category?, Int?> {
        val packageManager = packageManager
            ?: return Triple(null, null, null)
        val callingUid = Binder.getCallingUid()
        val callingPkgName = packageManager.getNameForUid(callingUid)
            ?: return Triple(null, null, null)
        val pluginType = resolvePluginType(callingPkgName)
        return Triple(callingPkgName, pluginType, callingUid)
    }

    private fun resolvePluginType(callingPkgName: String?): PluginConstants.Category? {
        if (callingPkgName == null) {
            return null
        }
        val pluginDbItem =
            mDatabaseHelper.getPluginByPkgName(callingPkgName)
                ?: return null
        // A category is accepted in two cases: INTERNAL only if PluginUtil.isTrustedPackage
        // returns true for the caller, and any other category only if the database item's enabled
        // field is 1. Example: a non-internal plugin whose item holds enabled 0 after a disable
        // resolves to null, so all its binder calls are refused.
        val category = PluginConstants.Category.fromTypeName(pluginDbItem.pluginType)
        val isValid = category != null && (category == PluginConstants.Category.INTERNAL
                && PluginUtil.isTrustedPackage(applicationContext, callingPkgName)
                || category != PluginConstants.Category.INTERNAL && pluginDbItem.enabled == 1)
        return if (isValid) category else null
    }

    /**
     * Outside a session the perf manager is not queried; a JSON object with response_code 202 and
     * a message is returned instead, or null if building it fails.
     */
    private fun queryPerfData(command: String?, parm: String?): String? {
        var result: String? = null
        if (mIsGameOn) {
            result = mPerfParamRequestManager.query(command, parm)
        } else {
            val responseJson = JSONObject()
            try {
                responseJson.put("response_code", 202)
                responseJson.put("response_message", "Cannot request this outside game")
                result = responseJson.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Writes the requested state to the database, toggles the plugin's service and reloads
     * features. enabled_state is read with optBoolean, so a missing value or a null jsonParm means
     * disable. successful is put to false first, so a JSONException from malformed jsonParm leaves
     * it false, and reloadPluginSettings runs in both cases.
     */
    private fun changePluginStateFromBinder(packageName: String, jsonParm: String?): String {
        Log.d(
            TAG,
            "changePluginStateFromBinder $packageName, $jsonParm"
        )
        val statusJson = JSONObject()
        try {
            statusJson.put("successful", false)
            var state: Boolean
            if (jsonParm != null) {
                val requestJson = JSONObject(jsonParm)
                state = requestJson.optBoolean("enabled_state")
            } else {
                state = false
            }
            val dbItem = mDatabaseHelper.getPluginByPkgName(packageName)
            if (dbItem != null) {
                if (state) dbItem.enabled = PluginConstants.PluginEnabledState.ENABLED.ordinal else dbItem.enabled = PluginConstants.PluginEnabledState.DISABLED.ordinal
                mDatabaseHelper.setPluginEnabled(packageName, dbItem.enabled)
            }
            // During a game the toggle binding stays stored (needUnbind false); outside a game it
            // is released right after the call.
            changePluginState(packageName, state, !mIsGameOn)
            statusJson.put("successful", true)
        } catch (e: JSONException) {
            Log.d(TAG, "changePluginStateFromBinder $e")
        }
        reloadPluginSettings(applicationContext)
        return statusJson.toString()
    }

    /**
     * Binds the plugin's service by action and package; the PluginStateConnection performs the
     * enable or disable once connected.
     */
    private fun changePluginState(pluginPkgName: String, enabled: Boolean, needUnbind: Boolean) {
        Log.d(TAG, "changePluginState enabled=$enabled")
        val connection: ServiceConnection = PluginStateConnection(enabled, this, pluginPkgName, needUnbind)
        val intent = Intent("com.samsung.gamelab.plugin.ObreViaPluginService")
        intent.setPackage(pluginPkgName)
        applicationContext.bindService(intent, connection, BIND_AUTO_CREATE)
    }

    private fun establishConnectionsForEvent(event: Int, pkg: String?, isCreate: Boolean, userId: Int) {
        // Only plugins that are available, have enable status 1, are listed for this event and are
        // not already connected get bound. A toggle's binding still in the map is no game
        // connection: it is released and the plugin gets its own.
        val pkgList = mDatabaseHelper.getPkgNamesForEvent(event)
        // Plugin items are filtered by isInPkgList and mapped to package names.
        val plugins = PluginCatalogue(this).getPluginItems()
        val filtered = plugins.stream()
            .filter { x -> isInPkgList(pkgList, x) }
            .map { x -> getPkgName(x) }
            .collect(Collectors.toList())

        Log.d(TAG, "establishConnection event=" + event + ", pkgSize=" + filtered.size)

        // Any leftover PluginStateConnection is unbound and removed first, so hasConnection
        // afterwards only blocks an existing game connection.
        for (cName in filtered) {
            (PluginConnectionMapManager.getServiceConnection(cName) as? PluginStateConnection)?.unbindAndRemove()
            if (!PluginConnectionMapManager.hasConnection(cName)) {
                establishConnectionForPackage(cName, pkg, isCreate, userId)
            }
        }
    }

    /**
     * Stops every stored plugin service (stop, then stopForUser with the stopping user), unbinds
     * every stored connection, clears the map and drops all settings observers. A RemoteException
     * from one plugin does not skip the stop calls for the others.
     */
    private fun removeAllConnections(userId: Int) {
        val connectionMap = PluginConnectionMapManager
        Log.d(TAG, "removeAllConnections " + connectionMap.pluginServices)
        for (pluginService in connectionMap.pluginServices) {
            try {
                pluginService.stop()
                pluginService.stopForUser(userId)
            } catch (e: RemoteException) {
                Log.e(TAG, "RemoteException!!!", e)
            }
        }
        val connectionList = PluginConnectionMapManager.serviceConnections
        Log.d(TAG, "removeAllConnections connections: " + connectionList.size)
        for (serviceConnection in connectionList) {
            applicationContext.unbindService(serviceConnection)
        }
        PluginConnectionMapManager.clearConnections()
        mSettingsObservers.unregisterAll()
    }

    /**
     * Binds one plugin for the session; the anonymous connection captures game, isCreate and
     * userId from the start event.
     */
    private fun establishConnectionForPackage(pkg: String, game: String?, isCreate: Boolean, userId: Int) {
        Log.d(TAG, "establishConnectionForPackage() $pkg ${Thread.currentThread().name}")

        val connection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                Log.d(TAG, "Service CONNECTED !" + mIsGameOn + "  " + Thread.currentThread().name)
                // Under lock, registers a process-death binder, then, only while a game runs,
                // calls prepare, create and start in that order. A RemoteException skips the rest
                // of that sequence.
                synchronized(lock) {
                    val pluginService = IGameLabPluginService.Stub.asInterface(service)
                    Log.i(TAG, "pluginService.registerProcessDeath plugin=$pkg, game=$game")
                    try {
                        pluginService.registerProcessDeath(Binder())
                        if (mIsGameOn) {
                            Log.i(TAG, "pluginService.start plugin=$pkg, game=$game")
                            pluginService.prepare(game, serviceBinder)
                            pluginService.create(game, serviceBinder, isCreate)
                            pluginService.start(game, serviceBinder, isCreate, userId)
                            AnalyticsLogger.logEventWithParams("plugin_start", mapOf("plugin" to pkg))
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    // Checked again after the calls: if the session ended before this callback,
                    // the binding is released instead of stored.
                    if (mIsGameOn) {
                        PluginConnectionMapManager.addConnection(pkg, this, pluginService)
                    } else {
                        Log.e(
                            TAG,
                            "unbindService because mIsGameOn false!"
                        )
                        applicationContext.unbindService(this)
                    }
                }
            }

            // The plugin process is gone: its map entry, perf request, notification and cached
            // context are dropped and PluginKilledEvent is posted; the dispatcher is told only
            // during a game.
            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.e(TAG, "Service unexpectedly disconnected !")
                PluginConnectionMapManager.removeConnection(pkg)
                mPerfParamRequestManager.removeRequest(pkg)
                EventBus.postAsync(PluginKilledEvent(pkg))
                foregroundNotifier.removePluginNotification(applicationContext, pkg, null)
                PackageContextCache.evictContext(pkg)
                if (mIsGameOn) {
                    mGameEventDispatcher?.onPluginDisconnected(this@ObreViaService, pkg)
                }
            }

            // Both callbacks only log.
            override fun onBindingDied(name: ComponentName?) {
                Log.e(TAG, "onBindingDied!!!!!")
            }

            override fun onNullBinding(name: ComponentName?) {
                Log.e(TAG, "onNullBinding!!!!!!")
            }
        }

        val intent = Intent("com.samsung.gamelab.plugin.ObreViaPluginService")
        intent.setPackage(pkg)
        applicationContext.bindService(intent, connection, BIND_AUTO_CREATE)
    }

    /**
     * Binds with gosBindListener; onStartCommand resets the retry budget before this runs.
     */
    private fun establishConnectionWithGos() {
        Log.d(TAG, "establishConnectionWithGOS: ")
        mGosConnector?.bind(applicationContext, gosBindListener)
    }

    /**
     * Only logs; critical and low levels are logged at info.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_RUNNING_LOW) {
            Log.i(TAG, "TRIM_MEMORY $level")
        } else {
            Log.d(TAG, "TRIM_MEMORY $level")
        }
    }

    /**
     * Every client gets the same serviceBinder; each of its calls identifies the caller itself.
     */
    override fun onBind(intent: Intent): IBinder {
        Log.d(TAG, "onBind() $intent")
        return serviceBinder
    }

    /**
     * Tells the dispatcher and analytics about a touch lock or unlock, then calls pause or resume
     * with serviceBinder on every stored plugin service. One RemoteException does not stop the
     * rest.
     */
    fun setPaused(paused: Boolean) {
        Log.i(TAG, "setPaused enter")
        if (paused) {
            mGameEventDispatcher?.onTouchLock(applicationContext)
            AnalyticsLogger.logEvent("game_auto_lock")
        } else {
            mGameEventDispatcher?.onTouchUnlock(applicationContext)
            AnalyticsLogger.logEvent("game_unlock")
        }
        Log.i(TAG, "setPaused calling plugins.")
        val connections = PluginConnectionMapManager.pluginServices
        for (serv in connections) {
            try {
                if (paused) {
                    Log.i(TAG, "setPaused calling pause on the plugin. pluginService.pause")
                    serv.pause(serviceBinder)
                } else {
                    Log.i(TAG, "setPaused calling resume on the plugin. pluginService.resume ")
                    serv.resume(serviceBinder)
                }
            } catch (e: RemoteException) {
                Log.e(TAG, "plugin Service Remote Exception $e")
            }
        }
    }

    fun getForegroundNotifier(): ObreViaNotificationManager {
        return foregroundNotifier
    }

    /**
     * Binds through the GosServiceManager singleton with a new FeatureBindListener on each call;
     * that listener applies features once the bind succeeds.
     */
    fun reloadPluginSettings(context: Context) {
        GosServiceManager.getInstance(context).bind(context, FeatureBindListener(context))
    }

    /**
     * Event-type view of pluginEventListenerMap that reads the map on each call. removeListeners
     * passes the list to the map without restricting it to eventType.
     */
    private class ListenerMapView(
        private val service: ObreViaService,
        private val eventType: Int
    ) : EventListenerView {
        override fun removeListeners(listeners: List<IGameLabEventListener>) {
            service.pluginEventListenerMap.removeListeners(listeners)
        }

        override fun getListeners(): MutableMap<String, IGameLabEventListener> {
            return service.pluginEventListenerMap[eventType]
        }
    }

    /**
     * One-shot listener: on success, PluginFeatureAccess.applyAccessibleFeatures runs on the
     * executor with plugin items loaded there, and the listener unregisters itself at once.
     * Failures and disconnects are only logged, and in those cases the listener is not
     * unregistered.
     */
    private class FeatureBindListener(private val context: Context) : GosListener {
        override fun onBindFail() {
            Log.e(TAG, "setAccessibleFeatures onBindFail")
        }

        override fun onBindSuccess() {
            ThreadHelper.executor.execute {
                PluginFeatureAccess.applyAccessibleFeatures(context, PluginCatalogue(context).getPluginItemsSync())
            }
            GosServiceManager.getInstance(context).unregisterListener(this)
        }

        override fun onCriticalError(message: String?) {
            Log.e(TAG, "onCriticalError: $message")
        }

        override fun onBindDisconnect() {
            Log.d(TAG, "setAccessibleFeatures onBindDisconnect")
        }
    }

    private fun isInPkgList(pkgList: List<String>, x: PluginCommonItem): Boolean {
        // Both available and enabled must be 1, the same enabled value resolvePluginType requires
        // for non-internal plugins.
        return x.available == 1 && x.enabled == 1 && pkgList.contains(x.packageName)
    }

    private fun getPkgName(obj: PluginCommonItem): String {
        return obj.packageName
    }

    /**
     * Handed to the perf manager, the notifier and ObreViaJsonCommands; getListenerMap builds a
     * new ListenerMapView on each call.
     */
    val mPluginHost: PluginHost = object : PluginHost {
        override fun getContext(): Context {
            return this@ObreViaService
        }

        override fun getListenerMap(eventType: Int): EventListenerView {
            Log.d(TAG, "getPluginEventListenerMap $pluginEventListenerMap")
            return ListenerMapView(this@ObreViaService, eventType)
        }

        override fun getForegroundNotifier(): ObreViaNotificationManager {
            return this@ObreViaService.getForegroundNotifier()
        }
    }

    /**
     * Narrow view of the service for helpers: its context, per-event listener views and the
     * notifier.
     */
    interface PluginHost {
        fun getContext(): Context
        fun getListenerMap(eventType: Int): EventListenerView
        fun getForegroundNotifier(): ObreViaNotificationManager
    }

    companion object {
        private const val TAG = "ObreVia-ObreViaService"
        /**
         * Public so senders can build the enable-status intent that handleEnableStatusChange
         * processes.
         */
        const val CHANGE_PLUGIN_ENABLE_STATUS_ACTION = "INTENT_CHANGE_PLUGIN_ENABLE_STATUS"
    }
}
