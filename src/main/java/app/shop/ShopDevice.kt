/*
 * Pairs each store with an app package name and that store's shop-level mobile and web links from
 * ShopUrl, held as ShopDeviceData.
 */
package app.shop

enum class ShopDevice(val shopData: ShopDeviceData) {
    DeviceJD(ShopDeviceData("com.jingdong.app.mall", ShopUrl.JD_URL.url, ShopUrl.JD_WEB_URL.url)),
    DeviceTmall(ShopDeviceData("com.tmall.wireless", ShopUrl.TMALL_URL.url, ShopUrl.TMALL_WEB_URL.url)),
    DeviceSuning(ShopDeviceData("com.suning.mobile.ebuy", ShopUrl.SUNING_URL.url, ShopUrl.SUNING_WEB_URL.url)),
    DeviceTaobao(ShopDeviceData("com.taobao.taobao", ShopUrl.TMALL_URL.url, ShopUrl.TMALL_WEB_URL.url)),
}
