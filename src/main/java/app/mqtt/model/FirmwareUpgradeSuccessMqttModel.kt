/*
 * Marks whether a firmware upgrade succeeded, as a FIRMWARE_UPGRADE_SUCCESS model.
 */
package app.mqtt.model

data class FirmwareUpgradeSuccessMqttModel(

    val success: Boolean

) : MqttModel(ModelType.FIRMWARE_UPGRADE_SUCCESS)
