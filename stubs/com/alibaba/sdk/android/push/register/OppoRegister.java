// Stand-in for the Aliyun push SDK's OPPO channel, com.alibaba.sdk.android.push.register.OppoRegister (the
// vendor push SDKs are not on Maven Central). Only the member the app calls. Like the SDK on a phone of another
// make, it skips the registration: this device has no vendor push service. Nothing reaches a
// network.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class OppoRegister {
    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
    }
}
