/*
 * Declares the Retrofit endpoints for devices: listing and fetching devices, updating a device or
 * its properties, removing a user, initialising a device, listing firmware flashes, paging voices
 * and converting an image. Each call returns a Single that runs the request when subscribed. Many
 * endpoints pin a vendor media type in Accept and, when they send a body, in Content-Type.
 */
package app.api

import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.DrawingImageMoshi
import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import com.dorrinia.android.common_models.moshi.VoiceMoshi
import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API Type: Devices
 */
interface DeviceApi {

    /**
     * Every argument is nullable, and Retrofit leaves a null query parameter out of the URL, so a
     * null user or filter is simply omitted. If the other arguments are left out in a Kotlin call,
     * they default to page 0 and size 0, sorted by created ascending, with no location, users or
     * owner.
     */
    @GET("/api/devices")
    @Headers("Accept: application/vnd.dorrinia.devicelist-v1.0+json")
    fun getDevices(
            @Query("user") user:String?,
            @Query("filter") filter: String?=null,
            @Query("page") page: Int? = 0,
            @Query("size") size: Int? = 0,
            @Query("sortby") sortBy: String? = "created",
            @Query("direction") direction: String? = "asc",
            @Query("with_location") withLocation: Boolean? = false,
            @Query("with_users") withUsers: Boolean? = false,
            @Query("with_owner") withOwner: Boolean? = false
    ): Single<PageMoshi<DeviceMoshi>>

    /**
     * The three flags are non-null, so they are always sent, as "false" unless the caller asks for
     * more.
     */
    @GET("/api/devices/{device_id}")
    @Headers("Accept: application/vnd.dorrinia.device-v1.0+json")
    fun getDevice(
            @Path("device_id") deviceId: String,
            @Query("with_location") withLocation: Boolean = false,
            @Query("with_users") withUsers: Boolean = false,
            @Query("with_owner") withOwner: Boolean = false
    ): Single<DeviceMoshi>

    /**
     * The whole DeviceMoshi is serialized as the body, and the reply is decoded back into a
     * DeviceMoshi.
     */
    @Headers("Content-Type: application/vnd.dorrinia.device-v1.0+json", "Accept: application/vnd.dorrinia.device-v1.0+json")
    @PUT("/api/devices/{device_id}")
    fun updateDevice(
            @Path("device_id") deviceId: String,
            @Body device: DeviceMoshi
    ): Single<DeviceMoshi>
    @DELETE("/api/devices/{device_id}/users/{user_id}")
    fun removeDeviceUser(
            @Path("device_id") deviceId: String,
            @Path("user_id") userId: String
    ): Single<ResponseBody>

    @GET("/api/devices/{device_id}/properties")
    @Headers("Accept: application/vnd.dorrinia.deviceproperty-v1.0+json")
    fun getDeviceProperties(@Path("device_id") deviceId: String): Single<DeviceMoshi>

    @Headers("Content-Type: application/vnd.dorrinia.deviceproperty-v1.0+json", "Accept: application/vnd.dorrinia.deviceproperty-v1.0+json")
    @PUT("/api/devices/{device_id}/properties")
    fun updateDeviceProperties(@Path("device_id") deviceId: String, @Body device: DeviceMoshi): Single<DeviceMoshi>

    /**
     * This answers with a DeviceMoshi, not an empty body. The key is path-encoded, so a slash in
     * it stays inside one segment.
     */
    @DELETE("/api/devices/{device_id}/properties/{key}")
    fun deleteDeviceProperty(@Path("device_id") deviceId: String, @Path("key") key: String): Single<DeviceMoshi>

    /**
     * By default this requests page 0 with 20 entries, sorted by lastupdated descending. The model
     * and manufacturer ids are required.
     */
    @GET("/api/voices")
    @Headers("Accept: application/vnd.dorrinia.voicepage-v1.0+json")
    fun getAvailableVoiceList(
            @Query("model_id")
            model_id: Int,
            @Query("manufacturer_id")
            manufacturer_id: Int,
            @Query("page")
            page: Int = 0,
            @Query("size")
            size: Int = 20,
            @Query("sortby")
            sortby: String = "lastupdated",
            @Query("direction")
            direction: String = "desc"
    ): Single<PageMoshi<VoiceMoshi>>

    /**
     * The ":init" suffix is literal text after the substituted id, so for id abc a bodyless PUT
     * goes to /api/devices/abc:init.
     */
    @PUT("/api/devices/{device_id}:init")
    fun initDevice(
             @Path("device_id") deviceId: String
    ):Single<DeviceMoshi>

    /**
     * Get the list of flashes (firmware updates) of the device by device_id
     */
    @GET("/api/devices/{device_id}/flashes")
    fun getFirmwareList(
            @Path("device_id")
            device_id: String
    ):Single<List<FirmwareMoshi>>

    /**
     * No Content-Type header is set here, so the media type comes from the RequestBody the caller
     * builds.
     */
    @PUT("/api/image2path")
    fun imageToPath(@Body image2Path:RequestBody): Single<DrawingImageMoshi>
}
