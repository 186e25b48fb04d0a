/*
 * Parses a firmware update progress report from compact JSON keys into a model tagged
 * FIRMWARE_PROCESS.
 */
package app.mqtt.model

import org.json.JSONObject

data class FirmwareProcessMqttModel(

    val currentStep: Int,

    val totalStep: Int,

    val currentStepName: String,

    val currentStepProgress: Int,

    val updateStatus: Int

) : MqttModel(ModelType.FIRMWARE_PROCESS) {

    companion object Factory {

        /**
         * Each getInt and getString call throws JSONException when its key is missing or has the
         * wrong type, so a malformed report throws to the caller rather than returning null.
         */
        fun fromJson(json: JSONObject): FirmwareProcessMqttModel? {
            val currentStep = json.getInt("c")
            val totalStep = json.getInt("t")
            val currentStepName = json.getString("n") ?: return null
            val currentStepProgress = json.getInt("p")
            val updateStatus = json.getInt("s")

            return FirmwareProcessMqttModel(
                currentStep = currentStep,
                totalStep = totalStep,
                currentStepName = currentStepName,
                currentStepProgress = currentStepProgress,
                updateStatus = updateStatus
            )
        }

    }

}
