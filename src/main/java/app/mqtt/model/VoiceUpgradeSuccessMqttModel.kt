package app.mqtt.model

/**
 * Voice-pack result (56).
 */
data class VoiceUpgradeSuccessMqttModel(val success: Boolean) : MqttModel(ModelType.VOICE_UPGRADE_SUCCESS)
