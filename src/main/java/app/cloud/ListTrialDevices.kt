package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceMoshi
import d9.v_2
import j5.r_2

/**
 * This is a singleton object because the request takes no arguments.
 */
internal object ListTrialDevices
    : (v_2) -> r_2<List<TrialDeviceMoshi>> {
  override fun invoke(locator: v_2): r_2<List<TrialDeviceMoshi>> =
      locator.b(TrialApi::class.java).getTrialDevices()
}
