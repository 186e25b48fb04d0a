package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DrawingImageMoshi
import j5.r_2
import okhttp3.RequestBody
import retrofit2.Retrofit

/**
 * requestBody is sent unchanged to imageToPath; the caller builds its content and media type.
 */
internal class DrawingImageUploadRequest(
    private val requestBody: RequestBody
) : (Retrofit) -> r_2<DrawingImageMoshi> {

    override fun invoke(locator: Retrofit): r_2<DrawingImageMoshi> {
        val deviceApi: DeviceApi = locator.create(DeviceApi::class.java)
        return deviceApi.imageToPath(requestBody)
    }
}
