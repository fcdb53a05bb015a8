/*
 * Asks a system device-ID service for the OAID and passes it to a callback. fetchOaid checks that
 * the service package is installed and binds to it. The connection then reads the ID, reports it
 * and unbinds itself. The callback gets null when the package is missing, the bind fails or the
 * remote call throws. After a successful bind, fetchOaid returns before the callback runs.
 */
package app.obrevia

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import deviceid.IDeviceIdService

object OaidFetcher {
    private const val TAG = "ObreVia-OaidUtil"
    private const val DEVICE_ID_SERVICE_PKG = "com.samsung.android.deviceidservice"
    private const val DEVICE_ID_SERVICE_CLASS =
        "com.samsung.android.deviceidservice.DeviceIdService"

    @JvmStatic
    fun fetchOaid(context: Context, callback: ((String?) -> Unit)?) {
        val packageManager = context.packageManager
        if (!PluginUtil.isPackageInstalled(packageManager, DEVICE_ID_SERVICE_PKG)) {
            Log.d(TAG, "deviceidservice app not found, return")
            callback?.invoke(null)
            return
        }
        val intent = Intent().apply {
            setClassName(DEVICE_ID_SERVICE_PKG, DEVICE_ID_SERVICE_CLASS)
        }
        val connection: ServiceConnection = object : ServiceConnection {
            // Reads the ID over the binder and unbinds right after, so the service is held only
            // for this one call.
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                val deviceIdService = IDeviceIdService.Stub.asInterface(iBinder)
                try {
                    callback?.invoke(deviceIdService.getOaid())
                    Log.i(
                        TAG,
                        "getOAIDFromDeviceIdService onServiceConnected save success"
                    )
                } catch (e: RemoteException) {
                    callback?.invoke(null)
                    Log.e(
                        TAG,
                        "getOAIDFromDeviceIdService onServiceConnected save fail, ",
                        e
                    )
                }
                context.unbindService(this)
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.i(
                    TAG,
                    "getOAIDFromDeviceIdService onServiceDisconnected, name=$componentName"
                )
            }
        }
        // bindService may throw SecurityException; that case is handled the same as a refused
        // bind.
        val bindResult = try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            Log.e(TAG, "getOAIDFromDeviceIdService ", e)
            false
        }
        Log.i(TAG, "getOAIDFromDeviceIdService bind success=$bindResult")
        // After a successful bind the callback is left to onServiceConnected, so it is not invoked
        // here.
        if (!bindResult) {
            callback?.invoke(null)
        }
    }
}
