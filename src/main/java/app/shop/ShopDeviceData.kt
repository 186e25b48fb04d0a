/*
 * Holds an app package name with one deep link and one web link.
 */
package app.shop

data class ShopDeviceData(
    val packageName: String,
    val mobileUrl: String,
    val webUrl: String
)
