/*
 * Wraps one ScheduledTaskApi.getScheduledTasks call for a fixed device id as a function from a
 * Retrofit to the pending list of ScheduledTaskMoshi.
 */
package app.cloud

import app.api.ScheduledTaskApi
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import io.reactivex.SingleSource
import retrofit2.Retrofit

internal class ScheduledTaskListRequest(
    private val deviceId: String
) : (Retrofit) -> SingleSource<List<ScheduledTaskMoshi>> {

    override fun invoke(locator: Retrofit): SingleSource<List<ScheduledTaskMoshi>> {
        return locator.create(ScheduledTaskApi::class.java)
            .getScheduledTasks(deviceId = deviceId)
    }
}
