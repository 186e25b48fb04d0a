// Stand-in for com.sina.weibo.sdk.openapi.IWBAPI (Weibo SDK, not on Maven Central). Only the
// members the app calls.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    void setLoggerEnable(boolean enable);

    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);
}
