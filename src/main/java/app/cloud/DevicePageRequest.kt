package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import j5.r_2
import retrofit2.Retrofit

/**
 * Null query, sort, page or size are passed through as null; the request always asks only for
 * online devices.
 */
internal class DevicePageRequest(
    private val query: String?,
    private val sort: String?,
    private val page: Int?,
    private val size: Int?
) : (Retrofit) -> r_2<PageMoshi<DeviceMoshi>> {

    override fun invoke(locator: Retrofit): r_2<PageMoshi<DeviceMoshi>> {
        val deviceApi: DeviceApi = locator.create(DeviceApi::class.java)
        // The filters between size and online keep their default values
        return deviceApi.getDevices(
            query,
            sort,
            page,
            size,
            online = true
        )
    }
}
