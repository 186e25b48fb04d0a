// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.CloudPushService (the SDK is not
// on Maven Central). Only the members the app calls. Everything is answered on this device: the
// device id is made once and kept in the app's preferences, the channel switch and the bound tags
// are kept in memory. Nothing reaches a network.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private static final String PREFS = "com.alibaba.sdk.android.push.stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private Context context;
    private String deviceId;
    private boolean registered;
    private boolean pushChannelOn;
    private int logLevel;
    private final Set<String> deviceTags = new LinkedHashSet<>();

    /** Called by PushServiceFactory.init, which is in another package. */
    public void attach(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_DEVICE_ID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, stored).apply();
        }
        deviceId = stored;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void register(Context context, CommonCallback callback) {
        if (this.context == null) {
            if (callback != null) callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
            return;
        }
        registered = true;
        if (callback != null) callback.onSuccess("success");
    }

    /** The id of this device; null until PushServiceFactory.init has run. */
    public String getDeviceId() {
        return deviceId;
    }

    public void turnOnPushChannel(CommonCallback callback) {
        pushChannelOn = true;
        if (callback != null) callback.onSuccess("on");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        pushChannelOn = false;
        if (callback != null) callback.onSuccess("off");
    }

    /** Target 1 is this device; its tags are kept. Other targets need a registered device too. */
    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (!registered) {
            if (callback != null) callback.onFailed("NOT_REGISTERED", "register first");
            return;
        }
        if (target == 1 && tags != null) deviceTags.addAll(Arrays.asList(tags));
        if (callback != null) callback.onSuccess("bound");
    }

    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        if (!registered) {
            if (callback != null) callback.onFailed("NOT_REGISTERED", "register first");
            return;
        }
        if (target == 1 && tags != null) deviceTags.removeAll(Arrays.asList(tags));
        if (callback != null) callback.onSuccess("unbound");
    }
}
