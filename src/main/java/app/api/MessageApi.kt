package app.api

import com.dorrinia.android.common_models.moshi.MessageContentMoshi
import com.dorrinia.android.common_models.moshi.MessageDeleteMoshi
import com.dorrinia.android.common_models.moshi.MessageReadMoshi
import com.dorrinia.android.common_models.moshi.NotificationAppInfoMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API Type: Message
 */
interface MessageApi {

    //mark AppInfo
    @Headers("Content-Type: application/vnd.dorrinia.appinfo-v1.0+json")
    @PUT("/api/notifications/users/{user_id}")
    fun updateNotificationAppInfo(
            @Path("user_id") id: String,
            @Body body: NotificationAppInfoMoshi
    ): Single<ResponseBody>

    //clear AppInfo
    @HTTP(method = "DELETE", path = "/api/notifications/users/{user_id}", hasBody = true)
    @Headers("Content-Type: application/vnd.dorrinia.appinfo-v1.0+json")
    fun deleteNotificationAppInfo(
            @Path("user_id") id: String,
            @Body body: NotificationAppInfoMoshi
    ): Single<ResponseBody>


    /**
     * Get device messages
     */
    @GET("/api/messages")
    @Headers("Accept: application/vnd.dorrinia.messagelist-v1.0+json")
    fun getDeviceMessages(
            @Query("lang") lang: String,
            @Query("page") page: Long,
            @Query("size") size: Long
    ): Single<PageMoshi<MessageContentMoshi>>

    /**
     * Get broadcast messages
     */
    @GET("/api/messages/broadcasts")
    @Headers("Accept: application/vnd.dorrinia.broadcastlist-v1.0+json")
    fun getBroadcastMessages(
            @Query("page") page: Long,
            @Query("size") size: Long,
            @Query("app_name") appName: String
    ): Single<PageMoshi<MessageContentMoshi>>

    /**
     * Mark device messages
     */
    @Headers("Content-Type: application/vnd.dorrinia.readlist-v1.0+json")
    @PUT("/api/messages")
    fun markDeviceMessagesRead(
            @Body body: MessageReadMoshi
    ): Single<ResponseBody>

    /**
     * Mark broadcast messages
     */
    @Headers("Content-Type: application/vnd.dorrinia.readlist-v1.0+json")
    @PUT("/api/messages/broadcasts")
    fun markBroadcastMessagesRead(
            @Body body: MessageReadMoshi
    ): Single<ResponseBody>

    /**
     * deleteDeviceMessages
     */
    @HTTP(method = "DELETE", path = "/api/messages", hasBody = true)
    @Headers("Content-Type: application/vnd.dorrinia.messageidlist-v1.0+json")
    fun deleteDeviceMessages(
            @Body body: MessageDeleteMoshi
    ): Single<ResponseBody>

    /**
     * deleteBroadcastMessages
     */
    @HTTP(method = "DELETE", path = "/api/messages/broadcasts", hasBody = true)
    @Headers("Content-Type: application/vnd.dorrinia.broadcastidlist-v1.0+json")
    fun deleteBroadcastMessages(
            @Body body: MessageDeleteMoshi
    ): Single<ResponseBody>

    /**
     * Mark single device message
     */
    @PUT("/api/messages/{msg_id}")
    fun updateDeviceMessageRead(
            @Path("msg_id") msg_id: Long,
            @Query("read") read: Boolean
    ): Single<ResponseBody>

    /**
     * Mark single broadcast message
     */
    @PUT("/api/messages/broadcasts/{msg_id}")
    fun updateBroadcastMessageRead(
            @Path("msg_id") msg_id: Long,
            @Query("read") read: Boolean
    ): Single<ResponseBody>

    /**
     * Mark all device message
     */
    @PUT("/api/messages")
    fun markAllDeviceMessagesReadFlag(
            @Query("all") all: Boolean = true,
            @Query("read") read: Boolean = true
    ): Single<ResponseBody>

    /**
     * Mark all broadcast message
     */
    @PUT("/api/messages/broadcasts")
    fun markAllBroadcastMessagesReadFlag(
            @Query("all") all: Boolean = true,
            @Query("read") read: Boolean = true
    ): Single<ResponseBody>
}
