// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.MessageReceiver (the SDK is not on
// Maven Central). The SDK delivers pushes to the app as broadcasts; this receiver reads them and
// calls the callbacks the app overrides. A broadcast carries the action below, the extra "type"
// (notification, message, opened, clicked_no_action, removed), "title", "summary", "message_id"
// and "extra_map" (a Bundle of strings, or for opened/clicked a JSON string).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        if ("notification".equals(type)) {
            onNotification(context, title, summary, toMap(intent.getBundleExtra("extra_map")));
        } else if ("message".equals(type)) {
            onMessage(context, new CPushMessage(intent.getStringExtra("message_id"), title, summary));
        } else if ("opened".equals(type)) {
            onNotificationOpened(context, title, summary, intent.getStringExtra("extra_map"));
        } else if ("clicked_no_action".equals(type)) {
            onNotificationClickedWithNoAction(context, title, summary, intent.getStringExtra("extra_map"));
        } else if ("removed".equals(type)) {
            onNotificationRemoved(context, intent.getStringExtra("message_id"));
        }
    }

    private static Map<String, String> toMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.put(key, value == null ? null : value.toString());
        }
        return map;
    }

    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    public void onMessage(Context context, CPushMessage message) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                            int openType, String openActivity, String openUrl) {
    }

    public void onNotificationRemoved(Context context, String messageId) {
    }
}
