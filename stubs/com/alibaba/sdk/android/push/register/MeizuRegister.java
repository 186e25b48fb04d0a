// Stand-in for the Aliyun push SDK's Meizu (Flyme) channel, com.alibaba.sdk.android.push.register.MeizuRegister (the
// vendor push SDKs are not on Maven Central). Only the member the app calls. Like the SDK on a phone of another
// make, it skips the registration: this device has no vendor push service. Nothing reaches a
// network.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class MeizuRegister {
    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
