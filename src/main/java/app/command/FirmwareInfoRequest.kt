/*
 * Copies five firmware fields from the wrapped FirmwareMoshi into a flat JSON object under
 * snake_case keys, building a new object on each invoke.
 */
package app.command

import com.dorrinia.android.common_models.moshi.FirmwareMoshi
import org.json.JSONObject

class FirmwareInfoRequest(val moshi: FirmwareMoshi) : () -> Any {
    override fun invoke(): Any {
        return JSONObject().apply {
            put("firmware", moshi.firmware)
            put("manufacturer_id", moshi.manufacturerId)
            put("model_id", moshi.modelId)
            put("download_link", moshi.downloadLink)
            put("checksum", moshi.checksum)
        }
    }
}
