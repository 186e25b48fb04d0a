package app.cloud

import app.api.TrialApi
import com.dorrinia.android.common_models.moshi.TrialDeviceConfigMoshi
import d9.v_2
import j5.r_2
import x7.j0_2

/**
 * The config object is sent together with the id, unchanged, on each call.
 */
internal class SaveTrialDeviceConfig(
  private val id: String,
  private val config: TrialDeviceConfigMoshi
) : (v_2) -> r_2<j0_2> {
  override fun invoke(locator: v_2): r_2<j0_2> =
      locator.b(TrialApi::class.java).updateTrialConfig(id, config)
}
