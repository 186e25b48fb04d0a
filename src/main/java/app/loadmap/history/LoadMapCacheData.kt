/*
 * Holds one map's loaded explore data and its drawing canvas. It also has a bitmap subject that
 * replays the latest bitmap, and a load state that starts as PENDING.
 */
package app.loadmap.history

import android.graphics.Bitmap
import app.map2.MapCanvas
import com.dorrinia.android.common_models.moshi.MapMoshi
import io.reactivex.subjects.BehaviorSubject

data class LoadMapCacheData (
    val mapId:String,
    var exploreMap: MapMoshi? = null,
    val exploreMapDataCache: MapCanvas = MapCanvas()){
    val bitmapSubject: BehaviorSubject<Bitmap> = BehaviorSubject.create<Bitmap>()
    var state: LoadStatus = LoadStatus.PENDING
}
