package app.shortcut

import android.content.Intent
import androidx.core.graphics.drawable.IconCompat
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.launch.LaunchActivity
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Creates and manages the app's dynamic shortcuts for device operations.
 */
object ShortcutPublisher {
    /**
     * Creates a shortcut from a ShortcutAction.
     * Each shortcut contains:
     * - A unique ID (actionId string)
     * - A launch intent that opens the app when triggered
     * - An icon specific to the operation type (start/stop/pause/resume)
     * - A priority
     *
     * @param shortcutAction The action to create a shortcut for
     * @return Shortcut ready to be registered with the system
     */
    private fun buildShortcutInfo(shortcutAction: ShortcutAction): ShortcutInfoCompat {
        // Create intent that launches the app with shortcut information
        val intent = Intent(BaseApplication.globalContext, LaunchActivity::class.java).apply {
            // Start the activity in a new, cleared task
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // A shortcut intent must carry an action. The extra below lets the launch activity
            // recover the ShortcutAction via parse.
            action = Intent.ACTION_VIEW
            // Pass the action ID so app knows which shortcut was triggered
            putExtra("ai.taldabex.android.vacuum.shortcuts.intent.extra.key", shortcutAction.actionId)
        }

        // Build the shortcut with all required properties
        return ShortcutInfoCompat.Builder(BaseApplication.globalContext, shortcutAction.actionId)
            .setShortLabel(shortcutAction.label) // label
            .setLongLabel(shortcutAction.localizedTitle()) // title
            .setRank(shortcutAction.operation.getPriority()) // priority
            .setIcon(IconCompat.createWithResource(BaseApplication.globalContext, shortcutAction.operation.getIconRes())) // icon
            .addCapabilityBinding("actions.intent.OPEN_APP_FEATURE") // App Actions capability
            .setIntent(intent) // launch intent
            .build()
    }

    /**
     * Creates all four shortcuts (resume, pause, stop, start) for a specific device.
     *
     * @param deviceId UUID of the device
     * @param deviceName Human-readable name of the device
     * @return List of all 4 shortcuts for this device
     */
    fun buildShortcuts(deviceId: String, deviceName: String): List<ShortcutInfoCompat> {
        // The list order is RESUME, PAUSE, STOP, START, but each shortcut's priority comes from
        // getPriority. Titles are localized at build time, so a language change needs a rebuild.
        return listOf(
            ShortcutAction(deviceId, deviceName, ShortcutOperation.RESUME),
            ShortcutAction(deviceId, deviceName, ShortcutOperation.PAUSE),
            ShortcutAction(deviceId, deviceName, ShortcutOperation.STOP),
            ShortcutAction(deviceId, deviceName, ShortcutOperation.START),
        ).map { buildShortcutInfo(it) }
    }

    /**
     * Retrieves all currently registered dynamic shortcuts from the system.
     *
     * @return List of currently registered shortcuts
     */
    fun getActiveShortcuts(): List<ShortcutInfoCompat> {
        return ShortcutManagerCompat.getDynamicShortcuts(BaseApplication.globalContext)
    }

    /**
     * Hands the shortcuts to the shortcut manager on a background thread.
     *
     * @param shortcuts List of shortcuts to check
     * @return Observable that emits the shortcut manager's result
     */
    fun checkShortcutsPresent(shortcuts: List<ShortcutInfoCompat>): Observable<Boolean> {
        // The list is captured now, but the manager call runs only on subscription, on a
        // computation thread.
        return Observable.just(shortcuts)
            .observeOn(Schedulers.computation()) // Run check on background thread
            .map { ShortcutManagerCompat.addDynamicShortcuts(BaseApplication.globalContext, it) }
    }

    /**
     * Removes all dynamic shortcuts registered by the app.
     */
    fun removeAllShortcuts() {
        // This removes every dynamic shortcut, not only those built by buildShortcuts.
        ShortcutManagerCompat.removeAllDynamicShortcuts(BaseApplication.globalContext)
    }

    /**
     * Removes specific shortcuts from the system.
     *
     * @param shortcuts List of shortcuts to remove
     */
    fun removeShortcuts(shortcuts: List<ShortcutInfoCompat>) {
        // Extract only the IDs we need to remove
        val ids = ArrayList(shortcuts.map { it.id })
        // Removal is by id alone, so any shortcut with the same actionId goes, whatever its label
        // or title.
        ShortcutManagerCompat.removeDynamicShortcuts(BaseApplication.globalContext, ids)
    }

    /**
     * Registers new dynamic shortcuts with the system.
     *
     * @param shortcuts List of shortcuts to register
     */
    fun pushShortcuts(shortcuts: List<ShortcutInfoCompat>) {
        // Any exception from the manager is swallowed, so callers cannot tell whether the
        // shortcuts were registered.
        try {
            ShortcutManagerCompat.setDynamicShortcuts(BaseApplication.globalContext, shortcuts)
        } catch (e: Exception) {
            // Failures are silently ignored
        }
    }
}
