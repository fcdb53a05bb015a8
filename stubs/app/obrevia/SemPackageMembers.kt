// Stand-ins for Samsung-only members of Android classes (PackageManager, UserHandle) that
// app/obrevia/PackageUtils.kt calls; Samsung's framework is on no registry. Kotlin extensions
// in the caller's package, handing on to the framework's own per-user calls.
package app.obrevia

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.UserHandle

/** The icon as the launcher's icon tray shows it: the application icon. */
fun PackageManager.semGetApplicationIconForIconTray(appInfo: ApplicationInfo, mode: Int): Drawable =
    getApplicationIcon(appInfo)

/** The user id of this profile. */
fun UserHandle.semGetIdentifier(): Int = identifier

/** Activities that resolve the intent in the given user's profile. */
fun PackageManager.semQueryIntentActivitiesAsUser(intent: Intent, flags: Int, userId: Int): List<ResolveInfo> =
    queryIntentActivitiesAsUser(intent, flags, userId)
