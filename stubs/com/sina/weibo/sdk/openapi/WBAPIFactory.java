// Stand-in for com.sina.weibo.sdk.openapi.WBAPIFactory (Weibo SDK, not on Maven Central). The API
// it makes hands a share to the Weibo app (package com.sina.weibo) as an ACTION_SEND intent with
// the text and the JPEG bytes; without the app, or before registerApp, nothing is sent.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public final class WBAPIFactory {
    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private boolean loggerEnabled;

            @Override
            public void registerApp(Context ctx, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public void setLoggerEnable(boolean enable) {
                loggerEnabled = enable;
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                if (authInfo == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.sina.weibo");
                intent.setType(message.imageObject != null ? "image/jpeg" : "text/plain");
                intent.putExtra("com.sina.weibo.sdk.appKey", authInfo.getAppKey());
                if (message.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
                }
                if (message.imageObject != null) {
                    intent.putExtra("com.sina.weibo.sdk.imageData", message.imageObject.imageData);
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (loggerEnabled) {
                        Log.w("WBAPI", "Weibo is not installed", e);
                    }
                }
            }
        };
    }
}
