/*
 * Carries a swept area figure as a SWEEP_AREA model.
 */
package app.mqtt.model

data class SweepAreaMqttModel(

    val area: Float

) : MqttModel(ModelType.SWEEP_AREA)
