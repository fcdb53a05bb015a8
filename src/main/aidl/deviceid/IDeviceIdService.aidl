// Binder interface of the device's ID service (com.samsung.android.deviceidservice), a host
// program: the app binds it to read the OAID. Only the member the app calls.
package deviceid;

interface IDeviceIdService {
    String getOaid();
}
