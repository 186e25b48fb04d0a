/*
 * Creates a WeChat API handle with signature checking on and registers the app id, after the
 * inherited registration runs.
 */
package app.robot

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatRegistrar: AppInitializer {
    override fun registerWeChat(context: Context) {
        super.registerWeChat(context)
        val api: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
    }
}
