/*
 * Shares a bitmap to Weibo through the Weibo SDK. The constructor creates the API object,
 * registers the app with its key, redirect URL and permission scopes, and disables SDK logging, so
 * an instance is ready once built. shareImage then wraps the bitmap and an empty text object in
 * one multi-message and passes it to the SDK from the given activity.
 */
package share

import android.content.Context
import android.graphics.Bitmap
import app.activity.BaseActivity
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory

class WeiboShare(context: Context) {
    private val api: IWBAPI = WBAPIFactory.createWBAPI(context)

    init {
        val authInfo = AuthInfo(
            context, APP_KEY, REDIRECT_URL,
            SCOPE
        )
        api.registerApp(context, authInfo)
        // 关闭微博调试模式
        api.setLoggerEnable(false)
    }

    fun shareImage(activity: BaseActivity, shareBitmap: Bitmap) {
        val message = WeiboMultiMessage()

        val imageObject = ImageObject()
        imageObject.setImageData(shareBitmap)
        message.imageObject = imageObject

        val textObject = TextObject()
        // The message carries a text part alongside the image, even though its text is empty.
        textObject.text = ""
        message.textObject = textObject

        api.shareMessage(activity, message, true)
    }

    companion object {
        private val APP_KEY = "YOUR_WEIBO_APP_KEY"
        private val REDIRECT_URL = "http://www.sina.com"
        /**
         * The requested permissions are joined into one comma-separated string.
         */
        private val SCOPE = ("email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write")
    }
}
