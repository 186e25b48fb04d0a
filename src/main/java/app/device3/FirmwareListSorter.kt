/*
 * Sorts firmware entries into ascending order with FirmwareVersionComparator. It returns a new
 * list and leaves the input unchanged.
 */
package app.device3

import com.dorrinia.android.common_models.moshi.FirmwareMoshi

internal object FirmwareListSorter : (List<FirmwareMoshi>) -> List<FirmwareMoshi> {
  /**
   * Only forwards to the comparator it is given and adds no ordering of its own.
   */
  private fun compareByVersion(
    comparator: (FirmwareMoshi?, FirmwareMoshi?) -> Int,
    o1: FirmwareMoshi?,
    o2: FirmwareMoshi?,
  ): Int = comparator(o1, o2)

  /**
   * sortedWith is stable, so entries that compare equal keep their input order.
   */
  fun sortFirmwares(list: List<FirmwareMoshi>): List<FirmwareMoshi> =
    list.sortedWith(Comparator { o1, o2 ->
      compareByVersion(FirmwareVersionComparator::compare, o1, o2)
    })

  override fun invoke(t: List<FirmwareMoshi>): List<FirmwareMoshi> = sortFirmwares(t)
}
