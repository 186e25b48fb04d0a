/*
 * Holds an id and a name and passes both, in that order, to InvitationApi.acceptInvitation,
 * returning the raw ResponseBody source.
 */
package app.cloud

import app.api.InvitationApi
import retrofit2.Retrofit
import io.reactivex.SingleSource
import okhttp3.ResponseBody

internal class LoadBindings(
  private val id: String,
  private val name: String
) : (Retrofit) -> SingleSource<ResponseBody> {
  override fun invoke(locator: Retrofit): SingleSource<ResponseBody> =
      locator.create(InvitationApi::class.java).acceptInvitation(id, name)
}
