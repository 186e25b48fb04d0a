// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.notification.CPushMessage (the SDK
// is not on Maven Central): a pushed message that is not a notification.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String messageId;
    private final String title;
    private final String content;

    public CPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }
}
