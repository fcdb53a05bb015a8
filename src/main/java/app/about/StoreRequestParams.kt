package app.about

/**
 * The caller and device values a store request carries (SamsungAppsApi's callerId, deviceId, mcc,
 * mnc, csc, sdkVer, systemId and pd), held as given.
 */
data class StoreRequestParams(
    val callerPkg: String,
    val deviceId: String,
    val mcc: String,
    val mnc: String,
    val csc: String,
    val sdkVer: String,
    val systemId: String,
    val pd: String
) {

}
