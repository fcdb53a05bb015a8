/*
 * Holds one page of a store listing reply: result status, item range, end-of-list flag and app
 * entries.
 */
package samsung.apps

data class SamsungAppsResponse(
    var resultCode: Int = -1,
    var resultMsg: String = "",
    var startNum: Int = 0,
    var endNum: Int = 0,
    var endOfList: Boolean = true,

    var appInfoList: MutableList<AppInfo> = mutableListOf(),
    var serverType: String = ""
) {
    /**
     * Prints endOfList under the label isEndOfList and renders each AppInfo through its own
     * toString.
     */
    override fun toString(): String =
        "SamsungAppsResponse(resultCode=$resultCode, resultMsg='$resultMsg', startNum=$startNum, endNum=$endNum, " +
            "isEndOfList=$endOfList, appInfoList=$appInfoList, serverType='$serverType')"
}
