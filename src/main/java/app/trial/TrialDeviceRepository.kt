/*
 * Passes two cloud calls through CloudClient.instance as RxJava Singles; queryTrialDevice returns
 * the body of the client's resetDevice call for the given id.
 */
package app.trial

import app.activity.BaseViewModel
import app.cloud.CloudClient
import com.dorrinia.android.common_models.moshi.TrialDeviceMoshi
import io.reactivex.Single
import okhttp3.ResponseBody

class TrialDeviceRepository : BaseViewModel() {
  var retryCount = 0

  fun fetchTrialDevices(): Single<List<TrialDeviceMoshi>> {
    return CloudClient.instance.listTrialDevices()
  }

  fun queryTrialDevice(deviceId: String): Single<ResponseBody> {
    return CloudClient.instance.resetDevice(deviceId)
  }
}
