/*
 * Lists trial devices and reads a device's trial status. It also starts a trial, and reads,
 * updates or cancels the device's share configuration.
 */
package app.api

import com.dorrinia.android.common_models.moshi.TrialDeviceConfigMoshi
import com.dorrinia.android.common_models.moshi.TrialDeviceMoshi
import com.dorrinia.android.common_models.moshi.TrialDeviceStatusMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * API Type: Trial
 */
interface TrialApi {

    @GET("/api/trials/devices")
    @Headers("Accept: application/vnd.dorrinia.trialdevicelist-v1.0+json")
    fun getTrialDevices():Single<List<TrialDeviceMoshi>>

    @GET("/api/trials/devices/{device_id}")
    @Headers("Accept: application/vnd.dorrinia.devicetrialstatus-v1.0+json")
    fun getTrialStatus(@Path("device_id") deviceId: String):Single<TrialDeviceStatusMoshi>

    /**
     * Starts the trial with a bodyless POST to the ":trial" action path, which returns a raw body.
     */
    @POST("/api/trials/devices/{device_id}:trial")
    fun startTrial(@Path("device_id") deviceId: String):Single<ResponseBody>

    /**
     * The same ":share" path serves GET, POST and DELETE, and only the HTTP method tells them
     * apart.
     */
    @GET("/api/trials/devices/{device_id}:share")
    @Headers("Accept: application/vnd.dorrinia.devicetrialcfg-v1.0+json")
    fun getTrialConfig(@Path("device_id") deviceId: String):Single<TrialDeviceConfigMoshi>

    @DELETE("/api/trials/devices/{device_id}:share")
    fun cancelTrialShare(@Path("device_id") deviceId: String): Single<ResponseBody>

    /**
     * Only Content-Type is set here. The reply is a raw body, not the saved configuration.
     */
    @Headers("Content-Type: application/vnd.dorrinia.devicetrialcfg-v1.0+json")
    @POST("/api/trials/devices/{device_id}:share")
    fun updateTrialConfig(@Path("device_id") deviceId: String,@Body body:TrialDeviceConfigMoshi):Single<ResponseBody>
}
