package app.sweep

import app.map2.MapSnapshot
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import com.dorrinia.android.common_models.moshi.TaskMoshi

/**
 * Holds a task together with its detail, map and dyeing map.
 */
data class TaskResultWrapper(
    var task: TaskMoshi, var taskDetail: SweepDetailMoshi? = null,
    var map: MapSnapshot? = null, var dyeingMap: MapSnapshot? = null
)
