// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.CommonCallback (the SDK is not on
// Maven Central). Only the members the app calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
