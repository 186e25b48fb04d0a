/*
 * Builds a HELLO model from a numeric robot status code.
 */
package app.mqtt.model

data class HelloMqttModel(

	val state: RobotStatus

) : MqttModel(ModelType.HELLO) {

	companion object factory {

		/**
		 * Returns null for any code RobotStatus does not recognise.
		 */
		fun fromState(code: Int): HelloMqttModel? {
			val value = RobotStatus.factory.fromCode(code)?: return null

			return HelloMqttModel(state = value)
		}

	}

}
