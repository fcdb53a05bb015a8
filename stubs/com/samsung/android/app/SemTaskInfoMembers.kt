// Stand-in for the Samsung-only member RunningTaskInfo.semIsFreeform() of Samsung's framework:
// whether the task runs in a freeform (pop-up) window, read from the task's windowing mode.
package com.samsung.android.app

import android.app.ActivityManager
import android.app.WindowConfiguration

fun ActivityManager.RunningTaskInfo.semIsFreeform(): Boolean =
    configuration.windowConfiguration.windowingMode == WindowConfiguration.WINDOWING_MODE_FREEFORM
