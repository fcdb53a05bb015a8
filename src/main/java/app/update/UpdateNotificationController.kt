/*
 * Decides whether to post update notifications for the app itself and for its plugins, and posts
 * them in one group under a summary. It records which versions the user has already seen, so the
 * same update is not announced twice. Each show call first asks status whether the current
 * installed/available pair is already recorded. If it is not, and the POST_NOTIFICATIONS
 * permission is missing, the request waits in pendingPluginsUpdate or labNotificationPending until
 * flushPendingNotifications runs. Taps and dismissals go through UpdateHelperActivity
 * PendingIntents, and runNotification and onNotificationClosed record versions and then call
 * closeNotification. initialize must run first, because status holds nothing until it is loaded.
 */
package app.update

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.obrevia.ObreViaPrefs
import app.obrevia.NetworkApiUtil
import app.obrevia.PluginUtil
import app.obrevia.VersionUtil
import app.plugin2.PluginCommonItem
import com.samsung.android.game.obrevia.R
import com.samsung.android.game.obrevia.notification.UpdateHelperActivity
import com.samsung.android.game.gamelab.ui.main.oneui.pluginversions.PluginVersionsActivity

object UpdateNotificationController {
    /**
     * Main-looper handler used only to delay the group-summary check after a child notification is
     * cancelled.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Serves as both the notification channel ID and the group key, so every notification here
     * lands in one channel and one group.
     */
    private const val GROUP_KEY = "Update channel"
    private const val GROUP_NOTIFICATION_ID = 423
    /**
     * These two IDs are the notification IDs, the PendingIntent request codes and the values the
     * when-branches dispatch on, so they must stay distinct from GROUP_NOTIFICATION_ID.
     */
    const val GAME_LAB_NOTIFICATION_ID = 422
    const val PLUGIN_NOTIFICATION_ID = 421

    /**
     * Plugin list held back while the permission is denied; it is replayed by
     * flushPendingNotifications and cleared by closeNotification.
     */
    var pendingPluginsUpdate: List<PluginCommonItem>? = null
    var labNotificationPending = false
    /**
     * Copy of the plugin list that was last shown, kept so onNotificationClosed can record exactly
     * those versions as reported.
     */
    var savedPlugins: List<PluginCommonItem>? = null

    val status = UpdateStatus()

    @JvmStatic
    fun initialize(context: Context) {
        // Until this runs, status has no state, so every lookup finds nothing and every record
        // call does nothing.
        status.load(context)
    }

    /**
     * Returns true only when the stored fingerprint for this app's own package matches both
     * current codes. For example, stored 100/105 with current 100/105 gives true, but after an
     * update to 105 with 106 now available it gives false. With no stored fingerprint it returns
     * false.
     */
    fun isLabVersionReported(context: Context): Boolean {
        val findFingerprint = status.findFingerprint(context.packageName)
        return findFingerprint?.run {
            val pair = getLabVersions(context)
            val installedVersionCode = pair.first
            val availableVersionCode = pair.second
            Log.d(TAG,
                "compareReportedLabVersion: reported [$installedVersionCode/${this.availableVersionCode}]"
                        + " new [$installedVersionCode/$availableVersionCode]"
            )
            this.installedVersionCode == installedVersionCode
                    && this.availableVersionCode == availableVersionCode

        } ?: let {
            Log.d(TAG, "compareReportedLabVersion: default")
            false
        }
    }

    /**
     * Only plugins with a newer version, other than this app's own package, are checked, and each
     * must have a matching fingerprint. With no such plugins, all() on the empty sequence returns
     * true, so nothing is shown.
     */
    fun arePluginsReported(context: Context, newPlugins: List<PluginCommonItem>): Boolean {
        val packageName = context.packageName
        return newPlugins
            .filter { PluginUtil.hasNewerVersion(it) }
            .asSequence()
            .filter { listItem ->
                listItem.getPackageName() != packageName
            }.all { listItem ->
                val fingerprint = status.findFingerprint(listItem.getPackageName())
                // A null available version counts as 0, the same default recordPluginsVersions
                // stores, so the two sides compare alike.
                fingerprint?.let {
                    // reported
                    listItem.installedVersionCode == it.installedVersionCode
                            && (listItem.availableVersionCode?.toInt()
                        ?: 0) == it.availableVersionCode
                } ?: let {
                    // no reported
                    false
                }
            }
    }

    fun flushPendingNotifications(context: Context) {
        // If the permission is still missing, both pending values stay as they are for a later
        // call.
        if (lacksNotificationPermission(context)) return
        if (labNotificationPending) {
            showLabUpdateNotification(context)
            labNotificationPending = false
        }
        pendingPluginsUpdate?.let {
            showPluginsUpdateNotification(context, it)
        }
        // The show call has already made its own decision, so the parked list is cleared either
        // way.
        pendingPluginsUpdate = null
    }

    /**
     * Before API 33 there is no runtime notification permission, so this is always false there.
     */
    private fun lacksNotificationPermission(context: Context) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED

    fun showLabUpdateNotification(context: Context) {
        Log.d(TAG, "showLabUpdateNotification")
        // The reported check comes before the permission check, so a version the user has already
        // seen is never parked as pending.
        if (isLabVersionReported(context)) return

        if (lacksNotificationPermission(context)) {
            labNotificationPending = true
            return
        }
        createUpdateChannel(context)
        // Latest version name from the stored network data, inserted into the content text.
        val title = NetworkApiUtil.getLatestVersionName(
            ObreViaPrefs.getInstance(context.applicationContext),
            context.packageName
        )
        val builder = NotificationCompat.Builder(context, GROUP_KEY)
            .setContentText(context.getString(R.string.GPLUG_VERSION_STR_A_NEW_VERSION_IS_AVAILABLE_DOT, title))
            .setContentInfo("1")
            .setNumber(1)
            .addAction(
                0,
                context.getString(R.string.GPLUG_UPDATE),
                createRunPendingIntent(context, GAME_LAB_NOTIFICATION_ID)
            )
        applyNotificationActions(context, builder, GAME_LAB_NOTIFICATION_ID)
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(GAME_LAB_NOTIFICATION_ID, builder.build())
        // The group summary is posted again after each child, so the group always has a summary
        // while a child is showing.
        notificationManager.notify(GROUP_NOTIFICATION_ID, buildGroupNotification(context))
    }

    fun showPluginsUpdateNotification(context: Context, newPlugins: List<PluginCommonItem>) {
        val pluginDisplayNames = PluginUtil.getPluginDisplayNames(newPlugins)
        if (arePluginsReported(context, newPlugins)) {
            return
        }
        if (lacksNotificationPermission(context)) {
            pendingPluginsUpdate = newPlugins
            return
        }
        // Stored as a separate list, so later changes to the caller's list do not change what
        // onNotificationClosed records.
        savedPlugins = newPlugins.toMutableList()
        pluginDisplayNames.joinToString(", ").let { joined ->
            Log.d(TAG, "showPluginsUpdateNotification: $joined save ${savedPlugins?.size ?: 0}")
            createUpdateChannel(context)
            val builder = NotificationCompat.Builder(context, GROUP_KEY)
                .setContentText(context.getString(R.string.GPLUG_NEW_UPDATE_S__AVAILABLE_DOT))
                .setSubText(joined)
                .setContentInfo("2")
                .setNumber(pluginDisplayNames.size)
                .addAction(
                    0,
                    context.getString(R.string.GO_TO_PLUGIN_VERSIONS),
                    createRunPendingIntent(context, PLUGIN_NOTIFICATION_ID)
                )
            applyNotificationActions(context, builder, PLUGIN_NOTIFICATION_ID)
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(PLUGIN_NOTIFICATION_ID, builder.build())

            notificationManager.notify(GROUP_NOTIFICATION_ID, buildGroupNotification(context))
        }
    }

    fun dismissPluginsUpdate(context: Context) {
        closeNotification(context, PLUGIN_NOTIFICATION_ID)
    }

    fun dismissLabUpdate(context: Context) {
        closeNotification(context, GAME_LAB_NOTIFICATION_ID)
    }

    /**
     * Resets the in-memory state for that notification, cancels it, and then checks whether only
     * the group summary remains.
     */
    private fun closeNotification(context: Context, notificationId: Int) {
        Log.i(TAG, "closeNotification: $notificationId")
        val notificationManager = NotificationManagerCompat.from(context)
        when (notificationId) {
            GAME_LAB_NOTIFICATION_ID -> {
                Log.d(TAG, "closeNotification: ObreVia")
                labNotificationPending = false
            }

            PLUGIN_NOTIFICATION_ID -> {
                Log.d(TAG, "closeNotification: Plugins")
                savedPlugins = null
                pendingPluginsUpdate = null
            }

            else -> {
                Log.e(TAG, "closeNotification: unexpected $notificationId")
                // An unknown ID returns early: nothing is cancelled and the group check is not
                // scheduled.
                return
            }
        }
        notificationManager.cancel(notificationId)

        // The check is delayed by 100 ms so that activeNotifications is read after the cancel has
        // had time to take effect.
        handler.postDelayed({
            closeGroupNotification(context)
        }, 100)
    }

    /**
     * A dismissal marks the shown versions as reported, so they are not announced again, and then
     * closes the notification. If savedPlugins is null, nothing is recorded for plugins.
     */
    fun onNotificationClosed(context: Context, notificationId: Int) {
        when (notificationId) {
            GAME_LAB_NOTIFICATION_ID -> {
                Log.i(TAG, "close obrevia notification PendingIntent: $notificationId")
                reportObreViaVersion(context)
            }

            PLUGIN_NOTIFICATION_ID -> {
                Log.i(
                    TAG,
                    "close plugins notification PendingIntent: $notificationId plugins ${savedPlugins?.size ?: 0}"
                )
                savedPlugins?.let {
                    reportPluginsVersions(context, it)
                }
            }

            else -> {
                Log.e(TAG, "runNotificationPendingIntent: unexpected $notificationId")
            }
        }
        closeNotification(context, notificationId)
    }

    /**
     * A tap opens the matching screen and then closes the notification. Only the lab branch
     * records the version as reported here.
     */
    fun runNotification(context: Context, notificationId: Int) {
        Log.d(TAG, "runNotification: $notificationId")
        val intent =
            when (notificationId) {
                GAME_LAB_NOTIFICATION_ID -> {
                    PluginUtil.getAppDetailIntent(context.packageName).also {
                        reportObreViaVersion(context)
                    }
                }

                PLUGIN_NOTIFICATION_ID -> {
                    Intent(
                        context,
                        PluginVersionsActivity::class.java
                    ).apply {
                        // Needed because the context may not be an Activity, and starting an
                        // activity from a non-Activity context requires a new task.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }

                else -> {
                    Log.e(TAG, "runNotificationPendingIntent: unexpected $notificationId")
                    null
                }
            }

        if (intent != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "runNotification: ", e)
            }
        }

        closeNotification(context, notificationId)
    }

    /**
     * Stores the current installed and latest codes under this app's package, replacing any
     * earlier entry, and saves them straight away.
     */
    fun reportObreViaVersion(context: Context) {
        val versions = getLabVersions(context)
        Log.d(TAG, "applyObreViaReportedVersion: $versions")
        status.recordObreViaVersion(
            context,
            versions.first,
            versions.second
        )
        status.save(context)
    }

    /**
     * Returns (installed, latest): the installed code comes from PackageManager and the latest
     * code is parsed from the stored network data.
     */
    private fun getLabVersions(context: Context): Pair<Int, Int> {
        val prefs = ObreViaPrefs.getInstance(context.applicationContext)
        val latestVersionCode = NetworkApiUtil.parseLatestVersionCode(
            context.packageName,
            prefs
        )
        val installedVersion =
            VersionUtil.getVersionCode(context.packageManager, context.packageName)
        return Pair(installedVersion.toInt(), latestVersionCode.toInt())
    }

    fun reportPluginsVersions(context: Context, versions: List<PluginCommonItem>) {
        Log.d(TAG, "applyPluginsReportedVersions")
        status.recordPluginsVersions(context, versions)
        status.save(context)
    }

    /**
     * Called before every post. Creating a channel whose ID already exists does not reset its
     * importance or any changes the user has made.
     */
    private fun createUpdateChannel(context: Context) {
        val name = context.getString(R.string.GPLUG_UPDATE)
        val descriptionText = context.getString(R.string.GPLUG_NEW_UPDATE_S__AVAILABLE_DOT)
        val mChannel = NotificationChannel(
            GROUP_KEY, name,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        mChannel.description = descriptionText
        mChannel.setShowBadge(true)
        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }

    /**
     * The request code and the action separate this PendingIntent from the close one.
     * FLAG_CANCEL_CURRENT replaces an earlier one with the same ID and action, so the extra is
     * always current.
     */
    fun createRunPendingIntent(context: Context, notificationId: Int): PendingIntent {
        return PendingIntent.getActivity(
            context,
            notificationId,
            Intent(context, UpdateHelperActivity::class.java).apply {
                action = "update_notification_run"
                putExtra(
                    "update_notification_extra_id",
                    notificationId
                )
            },
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun createClosePendingIntent(context: Context, notificationId: Int): PendingIntent? {
        return PendingIntent.getActivity(
            context,
            notificationId,
            Intent(context, UpdateHelperActivity::class.java).apply {
                action = "update_notification_close"
                putExtra(
                    "update_notification_extra_id",
                    notificationId
                )
            },
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun applyNotificationActions(
        context: Context,
        builder: NotificationCompat.Builder,
        notificationId: Int
    ): NotificationCompat.Builder {
        // One close intent serves both: a second FLAG_CANCEL_CURRENT call would cancel the first.
        val closeIntent = createClosePendingIntent(context, notificationId)
        // With auto-cancel off, a tap does not remove the notification itself; it goes away only
        // through an explicit cancel such as the one in closeNotification.
        return builder
            .setSmallIcon(R.drawable.icon_gameplugins_sb_0)
            .setContentTitle("Update notification")
            .setAutoCancel(false)
            .setDeleteIntent(closeIntent)
            .setContentIntent(closeIntent)
            .setGroup(GROUP_KEY)
            .setOnlyAlertOnce(false)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
    }

    // Removes the group summary once it is the only notification left
    private fun closeGroupNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val activeNotifications = notificationManager.activeNotifications
        Log.d(TAG, "closeNotification: activeNotifications size = " + activeNotifications.size)
        // activeNotifications lists only this app's notifications, so a single entry that is the
        // summary means no child is left.
        if (activeNotifications.size == 1) {
            val statusBarNotification = activeNotifications.firstOrNull()
            statusBarNotification ?.let {
                if (it.id == GROUP_NOTIFICATION_ID) {
                    Log.i(TAG, "Close group notification!")
                    notificationManager.cancel(GROUP_NOTIFICATION_ID)
                }
            }
        }
    }

    /**
     * Summary notification for the group. Auto-cancel lets a tap on it remove it.
     */
    private fun buildGroupNotification(context: Context): Notification {
        return NotificationCompat.Builder(context, GROUP_KEY)
            .setStyle(NotificationCompat.BigTextStyle())
            .setSmallIcon(R.drawable.icon_gameplugins_sb_0)
            .setContentTitle("Update notification")
            .setAutoCancel(true)
            .setGroup(GROUP_KEY)
            .setGroupSummary(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
    }

    private const val TAG = "ObreVia-UpdateNotificationController"
}
