/*
 * ViewModel that keeps the current device, its connection flags and a weakly held controller to
 * alert when the device disconnects.
 */
package device

import app.activity.BaseViewModel
import app.device3.DeviceController
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import java.lang.ref.WeakReference

class DeviceHolder : BaseViewModel() {
    var device: DeviceMoshi? = null
    var initialized: Boolean = false
    var connected: Boolean = false
    var listenerRef: WeakReference<DeviceController>? = null

    override fun onCleared() {}

    fun notifyDisconnected() {
        // Does nothing if no controller was set or it has been garbage-collected.
        listenerRef?.get()?.requestChildLock()
    }

}
