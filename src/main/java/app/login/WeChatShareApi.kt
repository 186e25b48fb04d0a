/*
 * Drives the WeChat Open SDK through one IWXAPI made for the fixed app id. It answers ShareApi's
 * install check and login auth request, and it also shares images. Each action builds an SDK
 * request and passes it to api.sendReq. Results come back through WeChat's callbacks, not as
 * return values. The two share methods differ only in scene (chat session or timeline), and only
 * the session share attaches a thumbnail.
 */
package app.login

import android.content.Context
import android.graphics.Bitmap
import app.ui.AppHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatShareApi(context: Context) : ShareApi {
    companion object {
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    }

    /**
     * The final true turns on signature checking in the SDK.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true)

    override fun isInstalled(): Boolean {
        return api.isWXAppInstalled
    }

    override fun sendAuthRequest() {
        val req = SendAuth.Req()
        // snsapi_userinfo asks for access to the user's profile, and the state string is sent back
        // with the auth response.
        req.scope = "snsapi_userinfo"
        req.state = "example_android"
        api.sendReq(req)
    }

    fun shareImageToSession(bitmap: Bitmap) {
        val imageObject = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject

        // The thumbnail is scaled to 150 by 150 with filtering and then encoded into thumbData.
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        msg.thumbData = AppHelper.bitmapToPng(thumbBmp, true)

        val req = SendMessageToWX.Req()
        // The current time in milliseconds tags this request so its response can be matched to it.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    fun shareImageToTimeline(bitmap: Bitmap) {
        val imageObject = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObject
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        api.sendReq(req)
    }
}
