package app.cloud

import app.api.ScheduledTaskApi
import com.dorrinia.android.common_models.moshi.ScheduledTaskMoshi
import j5.r_2
import retrofit2.Retrofit

internal class ScheduledTaskListRequest(
    private val deviceId: String
) : (Retrofit) -> r_2<List<ScheduledTaskMoshi>> {

    /**
     * Returns the scheduled tasks of deviceId as a list; deviceId is passed by parameter name.
     */
    override fun invoke(locator: Retrofit): r_2<List<ScheduledTaskMoshi>> {
        return locator.create(ScheduledTaskApi::class.java)
            .getScheduledTasks(deviceId = deviceId)
    }
}
