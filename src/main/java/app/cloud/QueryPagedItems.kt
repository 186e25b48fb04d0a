/*
 * Holds an id and a count and passes both to SupplyApi.resetSupplyCategory, returning the unparsed
 * ResponseBody source.
 */
package app.cloud

import app.api.SupplyApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class QueryPagedItems(
  private val id: String,
  private val count: Int
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(SupplyApi::class.java).resetSupplyCategory(id, count)
}
