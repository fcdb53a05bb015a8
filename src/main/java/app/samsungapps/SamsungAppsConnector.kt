/*
 * Fetches the store's plugin catalogue and turns its XML reply into a SamsungAppsResponse.
 * getPluginList gathers app, device and network values, runs the Retrofit call synchronously on
 * the calling thread and hands the body text to parseProductList. The parser walks the pull events
 * once, filling the top-level response fields and a current AppInfo that is appended to the list
 * each time an appInfo element closes. Network and XML errors are caught in getPluginList and come
 * back as a null result.
 */
package app.samsungapps

import android.content.Context
import android.util.Log
import app.events.ThreadHelper
import app.obrevia.NetworkApiUtil
import app.obrevia.VersionUtil
import app.util.stripCdata
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import samsung.apps.AppInfo
import samsung.apps.SamsungAppsResponse

object SamsungAppsConnector {
    private const val TAG = "ObreVia-SamsungAppsConnector"

    /**
     * Created when the object is first accessed, so the base-URL system property is read only
     * then; setting it later has no effect.
     */
    val api = SamsungAppsApi.ApiFactory.getApi()

    // Parses the XML string containing the products.
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseProductList(rxml: String?): SamsungAppsResponse {
        val result = SamsungAppsResponse()
        // A null body gives an empty response holding the object's default field values, not an
        // error.
        if (rxml == null) {
            return result
        }
        var event: Int
        XmlPullParserFactory.newInstance().newPullParser().let { xpp ->
            xpp.setInput(StringReader(rxml))
            event = xpp.eventType
            // The current entry: an appInfo start tag replaces it and the matching end tag appends
            // it, so each list element is a separate object.
            var appInfo = AppInfo()
            while (event != XmlPullParser.END_DOCUMENT) {
                fun setDescription(s: String?) {
                    appInfo.description = s?.stripCdata().orEmpty()
                }
                fun setProductName(s: String?) {
                    appInfo.productName = s.orEmpty()
                }
                // Unparseable text falls back to the defaults: a resultCode of "abc" fails
                // toIntOrNull and becomes -1, and isEndOfList is true only for "true" in any
                // letter case, so "1" gives false.
                when (event) {
                    XmlPullParser.START_TAG -> {
                        // nextText reads an element's text and leaves the parser on its end tag;
                        // tags with no text read here (appInfo, result and unknown names) let the
                        // loop go on into their children.
                        when (xpp.name) {
                            "resultCode" -> result.resultCode = xpp.nextText()?.toIntOrNull() ?: -1
                            "resultMsg" -> result.resultMsg = xpp.nextText() ?: "Fail"
                            "serverType" -> result.serverType = xpp.nextText().orEmpty()
                            "isEndOfList" -> result.endOfList = xpp.nextText()?.toBoolean() ?: true
                            "startNum" -> result.startNum = xpp.nextText()?.toIntOrNull() ?: 1
                            "endNum" -> result.endNum = xpp.nextText()?.toIntOrNull() ?: 1
                            "appInfo" -> appInfo = AppInfo()
                            "productID" -> appInfo.productId = xpp.nextText() ?: "0"
                            "productName" -> setProductName(xpp.nextText())
                            "discountFlag" -> appInfo.discountFlag = xpp.nextText() ?: "N"
                            "iconImgURL" -> appInfo.iconImgUrl = xpp.nextText().orEmpty()
                            "versionCode" -> appInfo.versionCode = xpp.nextText() ?: "0"
                            "versionName" -> appInfo.versionName = xpp.nextText().orEmpty()
                            "averageRating" -> appInfo.averageRating = xpp.nextText() ?: "0"
                            "price" -> appInfo.price = xpp.nextText()?.toFloatOrNull() ?: 0f
                            "discountPrice" -> appInfo.discountPrice = xpp.nextText()?.toFloatOrNull() ?: 0f
                            "currencyUnit" -> appInfo.currencyUnit = xpp.nextText().orEmpty()
                            "realContentSize" -> appInfo.realContentSize = xpp.nextText() ?: "0"
                            "sellerName" -> appInfo.sellerName = xpp.nextText()?.stripCdata().orEmpty()
                            "categoryName" -> appInfo.categoryName = xpp.nextText()?.stripCdata().orEmpty()
                            "appId" -> appInfo.appId  = xpp.nextText().orEmpty()
                            "description" -> setDescription(xpp.nextText())
                            "result" -> {}
                            else -> Log.w(TAG, "unknown tag ${xpp.name}")
                        }
                    }
                    // Entries are added only when their element closes; malformed or truncated XML
                    // makes next() throw XmlPullParserException instead.
                    XmlPullParser.END_TAG -> if (xpp.name == "appInfo") result.appInfoList.add(appInfo)
                }
                event = xpp.next()
            }
        }
        return result
    }

    /**
     * The call blocks until the server answers, so on the main thread the method logs and returns
     * null without any request.
     */
    fun getPluginList(context: Context, oaid: String?, countryCode: String): SamsungAppsResponse? {
        if (ThreadHelper.isMainThread()) {
            Log.e(TAG, "getSamsungAppsPluginListSync, called from main thread, return")
            return null
        }
        // Stays null unless a successful response was parsed; a caught IOException or
        // XmlPullParserException is logged and also yields null.
        var result: SamsungAppsResponse? = null
        try {
            // Requests products 1 to 50 ordered by best-selling, with 240 by 240 images and status
            // 0.
            val response = api.getContentCategoryProductList(
                "0000005549",
                context.packageName,
                VersionUtil.getAppVersionCode(context),
                NetworkApiUtil.getMcc(context),
                NetworkApiUtil.getMnc(context),
                NetworkApiUtil.getSalesCode(),
                countryCode,
                NetworkApiUtil.getDeviceModel(),
                NetworkApiUtil.getSdkVersion(),
                NetworkApiUtil.getBootTimeMillis(),
                NetworkApiUtil.getExtuk(context, oaid),
                NetworkApiUtil.getAbiBitness(),
                240,
                240,
                1,
                50,
                "bestselling",
                0,
                NetworkApiUtil.getSandboxFlag()
            ).execute()
            // If the response is not successful, result stays null and the body is not parsed.
            if (response.isSuccessful) {
                // string() reads the whole body and closes it; a missing body passes null and
                // yields an empty response rather than null.
                result = parseProductList(response.body()?.string())
            }
        } catch (ex: IOException) {
            Log.e(TAG, "getSamsungAppsPluginListSync $ex")
            ex.printStackTrace()
        } catch (ex: XmlPullParserException) {
            Log.e(TAG, "getSamsungAppsPluginListSync $ex")
        }
        return result
    }
}
