/*
 * Keeps a process-wide list of live BaseActivity instances, a count of started ones and a weak
 * reference to the latest started one, all fed by BaseActivity's lifecycle hooks. The first start
 * switches devices into foreground mode and watches network availability. The stop that brings the
 * count back to zero undoes this and clears those subscriptions. The list is used to find or
 * finish screens by class, to pop the top one and to log out to the login screen. Warnings about
 * the network and device results go to the weakly held current activity.
 */
package app.activity

import ai.taldabex.android.vacuum.R
import android.content.Intent
import app.cloud.CloudClient
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.login.LoginActivity
import app.device3.BrokerConnectionManager
import app.device3.ConfigStatus
import app.device3.DeviceManager
import app.device3.TaskOutcome
import io.reactivex.rxkotlin.subscribeBy
import app.ui.AppHelper
import io.reactivex.Observable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import alexa.NetworkMonitor
import alexa.errorHandler
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.shortcut.ShortcutPublisher
import app.context.UserRepository

/**
 * Hold activities
 * Allow lookup by class
 * Monitor shared network availability
 */
class ActivityStack {

    companion object {

        /**
         * Lazily reads the holder's single instance, so every caller shares one list and one
         * counter.
         */
        val instance: ActivityStack by lazy { SingletonHolder.instance }
    }

    /**
     * Warns about a missing connection after 5 seconds while the network is down and a user is signed in
     */
    private fun monitorNetwork() {
        // Emits once after 5 seconds, then moves to the main thread so the warning can touch the
        // UI.
        val timer = Observable.timer(5, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
        val offlineTicks = timer.filter {
            // Checked when the timer fires, so a network that came back within the 5 seconds, or a
            // signed-out user, shows nothing.
            !NetworkMonitor.isNetworkAvailable && UserRepository.primaryRepository.userId != null
        }
        val subscription = offlineTicks.subscribeBy({ }) {
            // Read when the timer fires; if no activity is started or it was garbage-collected, no
            // warning is shown.
            val ref = getCurrentActivityRef()
            val ctx = ref?.get()
            if (ctx != null) {
                AppHelper.showWarning(ctx, R.string.warning_no_internet_connection)
            }
        }
        // Kept in the shared composite so that the stop bringing the count to zero also cancels a
        // pending timer.
        disposables.add(subscription)
    }

    private object SingletonHolder {
        /**
         * holder 持有外部类实例
         */
        val instance = ActivityStack()
    }

    /**
     * BaseActivity 持弱引用
     */
    private var currentActivityRef: WeakReference<BaseActivity>? = null

    /**
     * Activities in creation order; popActivity and findActivity treat the last entry as the top.
     */
    private val activities = ArrayList<BaseActivity>()

    private var startedCount = 0

    /**
     * Holds the network subscriptions; it is cleared rather than disposed, so a later first start
     * can add to it again.
     */
    private val disposables = CompositeDisposable()

    fun onActivityStarted(activity: BaseActivity) {
        // Only the step from zero started activities sets up reconnection and network watching, so
        // moving between screens does not repeat it.
        if (startedCount == 0) {
            BrokerConnectionManager.setInitializedFlag(false)
            DeviceManager.getInstance().reconnectAll()
            // monitor network availability
            NetworkMonitor.registerCallback(BaseApplication.getInstance())
            val networkStatusSubscription = NetworkMonitor.networkAvailableSubject.subscribeBy(errorHandler) {
                // On loss, schedule the delayed warning, set foreground from the last Wi-Fi value
                // (false if none yet) and drop broker connections; on return, reconnect all
                // devices.
                if (!it) {
                    monitorNetwork()
                    DeviceManager.getInstance()
                        .setForeground(NetworkMonitor.wifiConnectedSubject.value ?: false)
                    BrokerConnectionManager.disconnectAll()
                } else {
                    DeviceManager.getInstance().reconnectAll()
                }
            }
            disposables.add(networkStatusSubscription)
        }
        ++startedCount
        currentActivityRef = WeakReference(activity)
    }

    fun onActivityStopped(activity: BaseActivity) {
        --startedCount
        // A new screen's onStart runs before the old one's onStop, so the reference is cleared
        // only if it still points at the activity being stopped.
        if (activity == currentActivityRef?.get()) {
            currentActivityRef = null
        }
        // The last visible screen stopped: reverses the first-start branch of onActivityStarted.
        if (startedCount == 0) {
            BrokerConnectionManager.setInitializedFlag(true)
            DeviceManager.getInstance().refreshAll()
            DeviceManager.getInstance().setForeground(false)
            BrokerConnectionManager.disconnectAll()
            // unregister network callback
            NetworkMonitor.unregisterCallback(BaseApplication.getInstance())
            disposables.clear()
        }
    }

    fun onActivityCreated(activity: BaseActivity) {
        // Only while no activity is started, as after a cold start, are empty cloud labels
        // refilled from each repository's saved refresh token; a null token leaves the label
        // unchanged.
        if (startedCount <= 0) {
          // restore missing cloud tokens from the saved user sessions
          if (CloudClient.instance.getStore().label == null) {
            UserRepository.primaryRepository.refreshToken?.let {
              token: String ->
              CloudClient.instance.getStore().label = token
            }
          }
          if (CloudClient.euInstance.getStore().label == null) {
            UserRepository.secondaryRepository.refreshToken?.let {
              token: String ->
              CloudClient.euInstance.getStore().label = token
            }
          }
        }
        if (activities.contains(activity)) {
            return
        }
        activities.add(activity)
    }

    fun <T : BaseActivity> finishActivity(clz: Class<T>) {
        val iterator: Iterator<BaseActivity> = activities.iterator()
        var found: BaseActivity? = null
        while (iterator.hasNext()) {
            val element = iterator.next()
            // Stops at the first match, which is the oldest such instance in the list.
            if (clz.isInstance(element)) {
                found = element
                break
            }
        }
        val activity = found
        if (activity != null) {
            activity.finish()
            activities.remove(activity)
        }
    }

    fun <T : BaseActivity> finishAllExcept(self: T) {
        val removes = ArrayList<BaseActivity>()
        // Finished items are collected and removed after the loop, because removing during the for
        // loop would throw ConcurrentModificationException; their later onDestroy calls to
        // removeActivity then find nothing left to remove.
        for (item in activities) {
            if (item != self) {
                removes.add(item)
                item.finish()
            }
        }
        activities.removeAll(removes)
    }

    fun <T : BaseActivity> findActivity(cls: KClass<T>): BaseActivity? {
        val matches = ArrayList<BaseActivity>()
        for (act in activities) {
            if (cls.isInstance(act)) {
                matches.add(act)
            }
        }
        // Returns the newest match: with [A1, B, A2], looking up A gives A2.
        return when (matches.isEmpty()) {
            true -> null
            false -> matches.last()
        }
    }

    val isStarted
        get() = startedCount > 0

    fun getCurrentActivityRef() = currentActivityRef

    fun logout() {
        // Pops the top activity first, so it is already out of the list when finishAllExcept runs
        // and every other tracked activity is finished; an empty list makes this a no-op.
        val activity = popActivity() ?: return
        ShortcutPublisher.removeAllShortcuts()
        val repositories = UserRepository
        repositories.primaryRepository.clearSession()
        repositories.secondaryRepository.clearSession()
        DeviceManager.getInstance().disconnectAll()
        BrokerConnectionManager.disconnectAll()
        finishAllExcept(activity)
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra(
                "com.dorrinia.android.robohome.intent.login_activity.show_relogin_prompt",
                true
        )
        activity.startActivity(intent)
        activity.finish()
    }

    fun popActivity(): BaseActivity? {
        var activity: BaseActivity? = null
        if (activities.size > 0) {
            activity = activities.removeAt(activities.size - 1)
        }
        return activity
    }

    fun removeActivity(activity: BaseActivity) {
        activities.remove(activity)
    }

    fun showVoiceChangeWarning(
        result: ConfigStatus,
        deviceName: String
    ) {
        val activity = currentActivityRef?.get() ?: return
        // The when is an expression, so it must cover every ConfigStatus value; the result is
        // shown as "name: message".
        val msg = when (result) {
            ConfigStatus.FINISHED -> activity.getString(R.string.activity_device_voice_warning_change_finished)
            ConfigStatus.TIMEOUT -> activity.getString(R.string.activity_device_voice_warning_change_timeout)
            ConfigStatus.FAILED -> activity.getString(R.string.activity_device_voice_warning_change_failed)
        }
        AppHelper.showWarningText(activity, "${deviceName}: $msg")
    }

    fun showFirmwareUpdateWarning(
        result: TaskOutcome,
        deviceName: String
    ) {
        val activity = currentActivityRef?.get() ?: return
        val msg = when (result) {
            TaskOutcome.FINISHED -> activity.getString(R.string.activity_firmware_update_warning_upgrade_success)
            TaskOutcome.TIMEOUT -> activity.getString(R.string.activity_firmware_update_warning_upgrade_timeout)
            // ERROR and FAILED share the failure message.
            TaskOutcome.ERROR,
            TaskOutcome.FAILED -> activity.getString(R.string.activity_firmware_update_warning_upgrade_failed)
        }
        AppHelper.showWarningText(activity, "${deviceName}: $msg")
    }
}
