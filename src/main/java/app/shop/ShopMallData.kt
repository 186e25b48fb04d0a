/*
 * Holds an app package name with a mobile link and a web link for each of three supply products.
 */
package app.shop

data class ShopMallData(
    val packageName: String,
    val mobileFilterUrl: String,
    val webFilterUrl: String,
    val mobileBrushBarUrl: String,
    val webBrushBarUrl: String,
    val mobileSideBrushUrl: String,
    val webSideBrushUrl: String
)
