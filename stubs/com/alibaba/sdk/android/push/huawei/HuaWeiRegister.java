// Stand-in for the Aliyun push SDK's Huawei (HMS) channel, com.alibaba.sdk.android.push.huawei.HuaWeiRegister (the
// vendor push SDKs are not on Maven Central). Only the member the app calls. Like the SDK on a phone of another
// make, it skips the registration: this device has no vendor push service. Nothing reaches a
// network.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
