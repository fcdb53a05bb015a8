// Stand-in for the device's ID service (package com.samsung.android.deviceidservice, service
// DeviceIdService): a plain host that answers the OAID of this device.
package host

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import deviceid.IDeviceIdService
import org.robolectric.Shadows.shadowOf

class OaidHost : IDeviceIdService.Stub() {
    /** The device's OAID; a test may change it. */
    @Volatile var deviceOaid: String = "3f1c2d4e-5a6b-4c7d-8e9f-0a1b2c3d4e5f"
    @Volatile var calls = 0

    override fun getOaid(): String { calls++; return deviceOaid }

    companion object {
        const val PACKAGE = "com.samsung.android.deviceidservice"
        const val SERVICE = "com.samsung.android.deviceidservice.DeviceIdService"

        /** The host of the running app. */
        @JvmStatic
        var current: OaidHost? = null
            private set

        /** Installs the service's package and makes a bind to DeviceIdService reach this host. */
        @JvmStatic
        fun install(app: Application): OaidHost {
            val host = OaidHost().also { current = it }
            val appInfo = ApplicationInfo().apply { packageName = PACKAGE; flags = ApplicationInfo.FLAG_SYSTEM }
            val pm = shadowOf(app.packageManager)
            pm.installPackage(PackageInfo().apply { packageName = PACKAGE; versionName = "1.0"; applicationInfo = appInfo })
            pm.addOrUpdateService(ServiceInfo().apply { packageName = PACKAGE; name = SERVICE; exported = true; applicationInfo = appInfo })
            val component = ComponentName(PACKAGE, SERVICE)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, host)
            return host
        }
    }
}
