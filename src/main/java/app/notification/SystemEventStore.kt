package app.notification

import app.mqtt.model.NotificationSystemEventMqttModel

/**
 * The device events a robot's controller has already turned into an alert, so an event repeated in
 * later reports shows once. Kept apart from the push receiver's record (MessageManager), which
 * hands each new pushed event on to the controller.
 */
class SystemEventStore private constructor() {

    private val events = LinkedHashSet<NotificationSystemEventMqttModel>()

    @Synchronized
    fun contains(event: NotificationSystemEventMqttModel): Boolean = events.contains(event)

    @Synchronized
    fun add(event: NotificationSystemEventMqttModel) {
        events.add(event)
    }

    companion object {
        @JvmStatic
        val instance: SystemEventStore by lazy { SystemEventStore() }
    }
}
