package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceConfigMoshi
import d9.v_2
import j5.r_2

/**
 * Reads trial settings for the one deviceId given at construction.
 */
class TrialConfigFetcher(private val deviceId: String): (v_2) -> r_2<out TrialDeviceConfigMoshi> {
    override fun invoke(serviceLocator: v_2): r_2<out TrialDeviceConfigMoshi> {
        return serviceLocator.b(TrialApi::class.java).getTrialConfig(deviceId)
    }

}
