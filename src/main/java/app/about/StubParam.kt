package app.about

/**
 * Eight plain strings held as given; data class supplies value equality and copy.
 */
data class StubParam(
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
