package app.api

import com.dorrinia.android.common_models.moshi.DeviceInvitationMoshi
import com.dorrinia.android.common_models.moshi.InvitationStatus
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface InvitationApi {
    @GET("/api/invitations/devices/{device_id}")
    fun getDeviceInvitations(
        @Path("device_id") deviceId: String,
        @Query("status") status:String
    ): Single<DeviceInvitationMoshi>

    /**
     * The enum is written to the query by the installed string converter, which by default uses
     * its toString(); a null status is left out. getDeviceInvitations takes raw text instead.
     */
    @GET("/api/invitations")
    fun getInvitations(
        @Query("status") status: InvitationStatus?): Single<DeviceInvitationMoshi>

    /**
     * Update, delete and accept share this path and differ only by HTTP method.
     */
    @PUT("/api/invitations/devices/{device_id}/users/{user_id}")
    fun updateInvitation(
        @Path("device_id") deviceId: String,
        @Path("user_id") userId: String
    ): Single<ResponseBody>

    @DELETE("/api/invitations/devices/{device_id}/users/{user_id}")
    fun deleteInvitation(
        @Path("device_id") deviceId: String,
        @Path("user_id") userId: String
    ): Single<ResponseBody>

    @POST("/api/invitations/devices/{device_id}/users/{user_id}")
    fun acceptInvitation(
        @Path("device_id") deviceId: String,
        @Path("user_id") userId: String
    ): Single<ResponseBody>

}
