/*
 * Stateless singleton; invoke creates a UserApi proxy and returns getUserProperties, which takes
 * no arguments, as a UserPropertiesMoshi source.
 */
package app.cloud

import app.api.UserApi
import com.dorrinia.android.common_models.moshi.UserPropertiesMoshi
import retrofit2.Retrofit
import io.reactivex.SingleSource

internal object FetchUserProperties : (Retrofit) -> SingleSource<UserPropertiesMoshi> {
  override fun invoke(locator: Retrofit): SingleSource<UserPropertiesMoshi> =
      locator.create(UserApi::class.java).getUserProperties()
}
