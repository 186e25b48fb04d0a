package app.devicemessage

import app.mqtt.model.NotificationSystemEventMqttModel
import io.reactivex.subjects.BehaviorSubject

/**
 * Remembers the device events already received by push, so the same event is recorded and shown
 * once. Cleared when the account is logged out or deleted.
 */
class MessageManager private constructor() {

    private val events = LinkedHashSet<NotificationSystemEventMqttModel>()

    /** False while the message centre loads a page of device messages, true otherwise. */
    val deviceState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    @Synchronized
    fun containsEvent(event: NotificationSystemEventMqttModel): Boolean = events.contains(event)

    @Synchronized
    fun addEvent(event: NotificationSystemEventMqttModel) {
        events.add(event)
    }

    @Synchronized
    fun reset() {
        events.clear()
    }

    companion object {
        private val shared by lazy { MessageManager() }

        fun getInstance(): MessageManager = shared

        fun getSharedInstance(): MessageManager = shared
    }
}
