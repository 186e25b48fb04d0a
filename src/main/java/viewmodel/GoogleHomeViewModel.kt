package viewmodel

import app.context.UserRepository
import app.device3.DeviceController
import app.device3.getUpdateMode
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import io.reactivex.Completable
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Google Home link of one device. The link lives in the device's google_home_* properties on the
 * cloud; the robot is told of each change through OPERATE_GOOGLE_HOME.
 */
class GoogleHomeViewModel {

    private var deviceRef: WeakReference<DeviceController>? = null

    fun bind(deviceRef: WeakReference<DeviceController>) {
        this.deviceRef = deviceRef
    }

    fun isGoogleHomeEnabled(): Boolean =
        deviceRef?.get()?.getDevice()?.properties?.get("google_home_enable") == "true"

    fun setGoogleHome(enabled: Boolean): Completable {
        val controller = deviceRef?.get() ?: return Completable.error(NullPointerException())
        val device = controller.getDevice()
        val userId = (if (controller.isFrankfurtRegion()) UserRepository.secondaryRepository else UserRepository.primaryRepository).userId
        val properties = mutableMapOf("google_home_enable" to enabled.toString())
        if (enabled && userId != null) {
            properties["google_home_current_user_id"] = userId.lowercase(Locale.ROOT)
        }
        return controller.getUpdateMode()
            .updateDeviceProperties(device.deviceId, DeviceMoshi(device.deviceId, properties = properties))
            .doOnSuccess { updated ->
                // The cloud answers with the device's stored properties.
                controller.updateProperties(updated)
                controller.setGoogleHomeEnabled(enabled)
            }
            .ignoreElement()
    }

    fun detach() {
        deviceRef = null
    }
}
