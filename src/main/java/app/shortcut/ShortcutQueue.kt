package app.shortcut

import alexa.errorHandler
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Queue of pending shortcut actions.
 *
 * Each queued item has a 30-second timeout after which it is removed.
 */
object ShortcutQueue {
    // List of pending shortcut actions waiting to be executed
    private val pending = ArrayList<ShortcutAction>()

    // Holds the subscriptions of the removal timers
    private val disposables = CompositeDisposable()

    /**
     * Adds a shortcut action to the queue.
     * The action will be automatically removed after 30 seconds.
     *
     * @param actionId The action ID string in format "UUID:operation"
     */
    fun enqueue(actionId: String) {
        // Unparseable ids are dropped without notice, and duplicates are kept, each with its own
        // timer.
        ShortcutAction.parse(actionId)?.let {
            synchronized(pending) { pending.add(it) }
            // Auto-expire this action after 30 seconds
            scheduleRemoval(it)
        }
    }

    /**
     * Schedules automatic removal of an action after 30 seconds.
     * Uses RxJava to create a timer that removes the action if still pending.
     *
     * @param shortcutAction The action to schedule for removal
     */
    private fun scheduleRemoval(shortcutAction: ShortcutAction) {
        // remove() drops the first equal entry, so with duplicates queued an earlier timer may
        // take a later copy. It does nothing if the action was already dequeued.
        val disposable = Observable.timer(30, TimeUnit.SECONDS, Schedulers.computation())
            .subscribeBy(errorHandler, onNext = { synchronized(pending) { pending.remove(shortcutAction) } })
        // Timers are only added here and are never disposed, so each one fires even after its
        // action has been dequeued.
        disposables.add(disposable)
    }

    /**
     * Removes and returns the first pending action for a specific device.
     *
     * @param deviceId UUID string of the target device
     * @return The first matching ShortcutAction, or null if none found
     */
    fun dequeue(deviceId: String): ShortcutAction? {
        // Entries are appended, so this returns the oldest match, and each call removes only one.
        return synchronized(pending) {
            pending.find { it.deviceId == deviceId }?.also {
                pending.remove(it)
            }
        }
    }

    /**
     * Checks if there are any pending actions for a specific device.
     *
     * @param deviceId UUID string of the target device
     * @return true if there are pending actions for this device
     */
    fun hasDevice(deviceId: String): Boolean {
        return synchronized(pending) { pending.any { it.deviceId == deviceId } }
    }
}
