/*
 * Compares two firmware entries by their version strings through VersionComparator. A null entry
 * or a null version counts as an empty string.
 */
package app.device3

import app.version.VersionComparator
import com.dorrinia.android.common_models.moshi.FirmwareMoshi

internal object FirmwareVersionComparator : (FirmwareMoshi?, FirmwareMoshi?) -> Int {
  fun compare(a: FirmwareMoshi?, b: FirmwareMoshi?): Int {
    val va = a?.firmware.orEmpty()
    val vb = b?.firmware.orEmpty()
    return VersionComparator.compare(va, vb).rawValue
  }

  override fun invoke(a: FirmwareMoshi?, b: FirmwareMoshi?): Int = compare(a, b)
}
