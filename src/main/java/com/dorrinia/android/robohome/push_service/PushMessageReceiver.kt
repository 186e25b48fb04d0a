/*
 * Handles incoming push notifications. A push that lacks a device id, an event key or a creation
 * time is shown as a plain system notification. A complete push becomes an event model that is
 * checked against MessageManager, so that a repeated push is recorded only once. A new event is
 * stored and, when ActivityStack reports the app started, attached to its device and its system
 * notification is cancelled. Otherwise the notification is shown, except for align-refresh events,
 * whose notification is only cancelled.
 */
package com.dorrinia.android.robohome.push_service

import ai.taldabex.android.vacuum.R
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.dorrinia.android.common_models.enums.NotificationSystemEventKey
import com.dorrinia.android.common_models.enums.NotificationSystemEventType
import kotlin.random.Random
import app.devicemessage.MessageManager
import app.mqtt.model.DeviceEventsMqttModel
import app.mqtt.model.NotificationSystemEventMqttModel
import app.device3.DeviceManager
import app.activity.ActivityStack

class PushMessageReceiver : MessageReceiver() {

    /**
     * Does nothing if the context, the title, the body or the notification service is missing.
     */
    private fun showNotification(context: Context?, title: String?, mainContent: String?, extraMap: Map<String, String>?) {
        if (title == null || mainContent == null || context == null) {
            return
        }
        val notificationManager =
            context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as? NotificationManager
                ?: return
        // First removes the notification already posted under the push's id, then posts a
        // replacement. A non-numeric id makes toInt throw NumberFormatException.
        val notifyId: Int? = extraMap?.get("_ALIYUN_NOTIFICATION_ID_")?.toInt()
        if (notifyId != null) {
            notificationManager.cancel(notifyId)
        }
        val channelId = "1"
        val notification =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId)
            else Notification.Builder(context))
                .setContentTitle(title)
                .setContentText(mainContent)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .build()

        // The random id keeps successive notifications from replacing one another.
        notificationManager.notify(Random.Default.nextInt(), notification)
    }

    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {}

    override fun onNotificationOpened(
        context: Context?,
        title: String?,
        mainContent: String?,
        extraMap: String?
    ) {
    }

    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        mainContent: String?,
        extraMap: Map<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
    }

    override fun onNotificationRemoved(
        context: Context?,
        messageId: String?
    ) {
    }

    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        mainContent: String?,
        extraMap: String?
    ) {
    }

    /**
     * Each required extra is checked on its own, and any missing one falls back to a plain
     * notification.
     */
    override fun onNotification(context: Context?, title: String?, mainContent: String?, extraMap: Map<String, String>?) {
        if (extraMap == null) {
            showNotification(context, title, mainContent, extraMap)
            return
        }
        // 通知的扩展属性, 具体数据需要根据扩展的自定义Key来获取
        val eventNameStr = extraMap["alert_key"]
        val deviceId = extraMap["device_id"]
        val createdTimeStr = extraMap["created_time"]

        if (deviceId == null) {
            showNotification(context, title, mainContent, extraMap)
            return
        }

        if (eventNameStr == null) {
            showNotification(context, title, mainContent, extraMap)
            return
        }

        if (createdTimeStr == null) {
            showNotification(context, title, mainContent, extraMap)
            return
        }

        val deviceRef = DeviceManager.getInstance().getDeviceRefById(deviceId)

        // An alert key that does not parse ends handling silently, so no event is stored and
        // nothing is shown.
        val eventName = NotificationSystemEventKey.parse(eventNameStr) ?: return
        // Only scheduled-task triggers count as plain events, and every other key is an alert.
        val eventType = when (eventName) {
            NotificationSystemEventKey.SCHEDULED_TASK_TRIGGERED ->
                NotificationSystemEventType.EVENT
            else ->
                NotificationSystemEventType.ALERT
        }
        val extraId = extraMap["_ALIYUN_NOTIFICATION_ID_"]?.let {
            it.toInt()
        }
        // Fields the push does not carry stay null. The push id, when present, is stored widened
        // to Long.
        val eventRawEntity = NotificationSystemEventMqttModel(
            eventName,
            eventType,
            createdTimeStr,
            null,
            null,
            deviceId,
            null,
            extraId?.toLong(),
        )

        // Checking before adding is what removes duplicates. When the same push arrives twice, the
        // second pass finds the stored event and only cancels the notification.
        if (!MessageManager.getInstance().containsEvent(eventRawEntity)) {
            MessageManager.getInstance().addEvent(eventRawEntity)
            // The event reaches the device as a one-element batch, and then its system
            // notification is cancelled.
            if (ActivityStack.instance.isStarted) {
                deviceRef?.get()?.attach(
                    DeviceEventsMqttModel(listOf(eventRawEntity))
                )
                if (extraId != null) {
                    val notificationManager =
                        context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                            ?: return
                    notificationManager.cancel(extraId)
                }
            } else {
                // When the app is not started, align-refresh events never show a notification, and
                // any one already posted is removed.
                if (eventName == NotificationSystemEventKey.ALIGN_REFRESH) {
                    if (extraId != null) {
                        val notificationManager =
                            context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                                ?: return
                        notificationManager.cancel(extraId)
                    }
                } else {
                    showNotification(context, title, mainContent, extraMap)
                }
            }
        } else {
            if (extraId != null) {
                val notificationManager =
                    context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        ?: return
                notificationManager.cancel(extraId)
            }
        }
    }
}
