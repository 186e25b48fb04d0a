/*
 * Maps each store to an app package name plus mobile and web links for the filter, brush bar and
 * side brush products, all taken from ShopUrl.
 */
package app.shop

/**
 * Arguments are positional and all strings. Each product pair must follow ShopMallData's order
 * (filter, brush bar, side brush) with the mobile link before the web link.
 */
enum class ShopMall(val mallData: ShopMallData) {
    TMALL(ShopMallData("com.tmall.wireless", ShopUrl.TMALL_MOBILE_FILTER.url, ShopUrl.TMALL_WEB_FILTER.url, ShopUrl.TMALL_MOBILE_BRUSH_BAR.url, ShopUrl.TMALL_WEB_BRUSH_BAR.url, ShopUrl.TMALL_MOBILE_SIDE_BRUSH.url, ShopUrl.TMALL_WEB_SIDE_BRUSH.url)),
    TAOBAO(ShopMallData("com.taobao.taobao", ShopUrl.TAOBAO_MOBILE_FILTER.url, ShopUrl.TMALL_WEB_FILTER.url, ShopUrl.TAOBAO_MOBILE_BRUSH_BAR.url, ShopUrl.TMALL_WEB_BRUSH_BAR.url, ShopUrl.TAOBAO_MOBILE_SIDE_BRUSH.url, ShopUrl.TMALL_WEB_SIDE_BRUSH.url)),
    JD(ShopMallData("com.jingdong.app.mall", ShopUrl.JD_MOBILE_FILTER.url, ShopUrl.JD_WEB_FILTER.url, ShopUrl.JD_MOBILE_BRUSH_BAR.url, ShopUrl.JD_WEB_BRUSH_BAR.url, ShopUrl.JD_MOBILE_SIDE_BRUSH.url, ShopUrl.JD_WEB_SIDE_BRUSH.url)),
}
