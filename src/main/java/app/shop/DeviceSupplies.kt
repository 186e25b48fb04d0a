/*
 * A view model that loads and resets supply data for one device and picks an image for it.
 * getConsumable and queryConsumable go through the network service of the controller held in
 * deviceConnection. That controller must be set before either is used. Because it is weakly held,
 * each call reads it afresh and fails once it has been collected. getConsumable also stores its
 * list in the controller's device state, so code reading that state sees the list after a
 * subscription emits. getDeviceBitmap depends only on device and the device registry.
 */
package app.shop

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.activity.BaseViewModel
import app.device3.DeviceColor
import app.device3.DeviceController
import app.device3.DeviceRegistry
import app.error.InvalidDeviceInfoException
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.SupplyCategoryMoshi
import com.dorrinia.android.common_models.moshi.SupplyDetailMoshi
import com.dorrinia.android.common_models.moshi.SupplyMoshi
import com.dorrinia.android.common_models.moshi.SupplyStatMoshi
import com.dorrinia.android.robohome.BaseApplication
import io.reactivex.Completable
import io.reactivex.Single
import java.lang.ref.WeakReference

class DeviceSupplies : BaseViewModel() {
    /**
     * The controller is weakly held, so this field does not keep it reachable. Every method
     * re-reads it with get() and treats null as having no device.
     */
    var deviceConnection: WeakReference<DeviceController>? = null
    var device: DeviceMoshi? = null
    var supplies: List<SupplyMoshi>? = null

    /**
     * Emits the supply list for deviceId in a fixed three-item order and caches it in the
     * controller's device state. Fails at once with InvalidDeviceInfoException when no controller
     * is reachable.
     */
    fun getConsumable(deviceId: String): Single<List<SupplyMoshi>> {
        val controller = deviceConnection?.get() ?: return Single.error(InvalidDeviceInfoException())

        return controller.getNetworkService().getSupplyStat(deviceId).map { stats: SupplyStatMoshi ->
            val supplyList = arrayListOf<SupplyMoshi>()
            // A non-empty stat list needs at least three entries; with fewer, indexing throws
            // inside map and the Single errors. Positions are emitted as 0, 2, 1, the same order
            // as the fallback's FILTER, BRUSHBAR, SIDEBRUSH.
            if (!stats.stat.isEmpty()) {
                supplyList.add(stats.stat[0])
                supplyList.add(stats.stat[2])
                supplyList.add(stats.stat[1])
            } else {
                // No stats reported: fall back to default supplies
                val filterSupplyCategory = SupplyCategoryMoshi(0, "FILTER")
                val filterDetails = SupplyDetailMoshi(0, "FILTER", 540000000, 100, "2017-08-04T03:06:59.684+0000")
                val filterSupplyDetail = SupplyMoshi(filterSupplyCategory, filterDetails)

                val brushBarCategory = SupplyCategoryMoshi(2, "BRUSHBAR")
                val brushBarDetails = SupplyDetailMoshi(2, "BRUSHBAR", 1080000000, 100, "2017-08-07T07:06:58.269+0000")
                val brushBarSupplyDetail = SupplyMoshi(brushBarCategory, brushBarDetails)

                val sideBrushCategory = SupplyCategoryMoshi(1, "SIDEBRUSH")
                val sideBrushDetails = SupplyDetailMoshi(1, "SIDEBRUSH", 720000000, 100, "2017-11-10T07:04:04.126+0000")
                val sideBrushSupplyDetail = SupplyMoshi(sideBrushCategory, sideBrushDetails)
                supplyList.add(filterSupplyDetail)
                supplyList.add(brushBarSupplyDetail)
                supplyList.add(sideBrushSupplyDetail)
            }
            // The reference is read again when the value is emitted. If the controller was
            // collected in the meantime, the cache update is skipped, but the list is still
            // emitted.
            deviceConnection?.get()?.getDeviceState()?.supplyMoshis = supplyList
            supplyList
        }
    }


    /**
     * Returns the registry bitmap for the device's manufacturer id, model id and "color" property.
     * If either id is missing or the registry yields null, it returns the bundled default.
     */
    fun getDeviceBitmap(context: Context): Bitmap {
        val mid = device?.manufacturerId
        val did = device?.modelId
        var bitmap: Bitmap? = null
        if (mid != null && did != null) {
            val color = device?.properties?.get("color")
            bitmap = DeviceRegistry.instance.getDeviceBitmap(mid, did,
                    DeviceColor.fromName(color))
        }
        // Bundled image used when no device-specific bitmap is available
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = false
        // A sample size of 2 keeps every second pixel in each dimension, so a 400x400 image
        // decodes to about 200x200 before any density scaling.
        opts.inSampleSize = 2
        opts.inPurgeable = true
        val def = BitmapFactory.decodeResource(BaseApplication.getInstance().resources, R.mipmap.default_device, opts)
        return if (bitmap != null) bitmap else def
    }

    /**
     * True only when the controller is reachable, it has a device and that device's isTrial is
     * true; any null along the way gives false.
     */
    fun isDeviceEnabled(): Boolean {
        val deviceController = deviceConnection?.get()
        return deviceController?.getDevice()?.isTrial == true
    }

    /**
     * Asks the network service to reset supply category type for deviceId and keeps only success
     * or failure, dropping the response value. Errors with InvalidDeviceInfoException when no
     * controller is reachable.
     */
    fun queryConsumable(deviceId: String, type: Int): Completable {
        val controller = deviceConnection?.get() ?: return Completable.error(InvalidDeviceInfoException())
        return controller.getNetworkService().resetSupplyCategory(deviceId, type).ignoreElement()
    }

    override fun onCleared() {

    }
}
