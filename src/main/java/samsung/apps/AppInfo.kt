/*
 * Holds one app's store listing as mutable fields with placeholder defaults and renders them as
 * text.
 */
package samsung.apps

/**
 * Version code, content size and rating are strings that default to "0", while both prices are
 * floats that default to -1.
 */
data class AppInfo(
    var productId: String = "0",
    var productName: String = "",
    var appId: String = "",
    var iconImgUrl: String = "",
    var currencyUnit: String = "",
    var price: Float = -1F,
    var discountPrice: Float = -1F,
    var discountFlag: String = "",
    var versionName: String = "",
    var versionCode: String = "0",
    var realContentSize: String = "0",
    var sellerName: String = "",
    var categoryName: String = "",
    var averageRating: String = "0",
    var description: String = ""
) {
    /**
     * Quotes the text fields but not the id, prices, version code, size or rating, so an empty
     * text field still shows as ''.
     */
    override fun toString(): String =
        "AppInfo(productId=$productId, productName='$productName', appId='$appId', iconImgUrl='$iconImgUrl', " +
            "currencyUnit='$currencyUnit', price=$price, discountPrice=$discountPrice, discountFlag='$discountFlag', " +
            "versionName='$versionName', versionCode=$versionCode, realContentSize=$realContentSize, " +
            "sellerName='$sellerName', categoryName='$categoryName', averageRating=$averageRating, " +
            "description='$description')"
}
