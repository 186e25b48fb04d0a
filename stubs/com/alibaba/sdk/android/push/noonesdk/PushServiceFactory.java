// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory (the
// SDK is not on Maven Central). Only the members the app calls; one service a process.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.attach(context);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
