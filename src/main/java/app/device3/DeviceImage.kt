package app.device3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorrinia.android.robohome.BaseApplication

/**
 * A model's picture, held as a drawable or mipmap resource and decoded on request.
 */
class DeviceImage(val resId: Int) {

    fun getBitmap(): Bitmap? = BitmapFactory.decodeResource(BaseApplication.globalContext.resources, resId)

}
