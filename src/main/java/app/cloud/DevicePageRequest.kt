package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

/**
 * Null query, sort, page or size are passed through as null, and null arguments are left out of
 * the query.
 */
internal class DevicePageRequest(
    private val query: String?,
    private val sort: String?,
    private val page: Int?,
    private val size: Int?
) : (Retrofit) -> SingleSource<PageMoshi<DeviceMoshi>> {

    override fun invoke(locator: Retrofit): SingleSource<PageMoshi<DeviceMoshi>> {
        val deviceApi: DeviceApi = locator.create(DeviceApi::class.java)
        // The sort order and the with_* flags keep their default values
        return deviceApi.getDevices(
            query,
            sort,
            page,
            size
        )
    }
}
