/*
 * Handler that accepts any device, null included, and does nothing with it.
 */
package app.device3

import com.dorrinia.android.common_models.moshi.DeviceMoshi

internal object NoOpDeviceHandler : (DeviceMoshi?) -> Unit {

    fun handleDevice(device: DeviceMoshi?) {
    }

    override fun invoke(t: DeviceMoshi?) {
        handleDevice(t)
    }

}
