/*
 * Sends a prebuilt OkHttp RequestBody through DeviceApi.imageToPath and yields the
 * DrawingImageMoshi it returns. The stored body is passed on unchanged each time invoke runs.
 */
package app.cloud

import app.api.DeviceApi
import com.dorrinia.android.common_models.moshi.DrawingImageMoshi
import io.reactivex.SingleSource
import okhttp3.RequestBody
import retrofit2.Retrofit

internal class DrawingImageUploadRequest(
    private val requestBody: RequestBody
) : (Retrofit) -> SingleSource<DrawingImageMoshi> {

    override fun invoke(locator: Retrofit): SingleSource<DrawingImageMoshi> {
        val deviceApi: DeviceApi = locator.create(DeviceApi::class.java)
        return deviceApi.imageToPath(requestBody)
    }
}
