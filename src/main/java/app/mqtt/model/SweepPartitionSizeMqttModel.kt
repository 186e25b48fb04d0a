/*
 * Partition-size message tagged SWEEP_PARTITION_SIZE, carrying a Float size read from the
 * celldecom_distance field.
 */
package app.mqtt.model

import org.json.JSONObject

class SweepPartitionSizeMqttModel(val partitionSize: Float) : MqttModel(ModelType.SWEEP_PARTITION_SIZE) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SweepPartitionSizeMqttModel) return false

        // Float.compareTo treats NaN as equal to itself and separates 0.0f from -0.0f, in line
        // with hashCode.
        if (partitionSize.compareTo(other.partitionSize) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return partitionSize.hashCode()
    }

    override fun toString(): String {
        return "SweepPartitionSizeMqttModel(partitionSize=$partitionSize)"
    }

    companion object {
        fun fromJson(data: JSONObject): SweepPartitionSizeMqttModel? {
            // org.json optDouble returns NaN when the key is missing or not a number, so the NaN
            // test is what rejects such payloads.
            val partitionSize = data.optDouble("celldecom_distance")
            val isValid = !partitionSize.isNaN()
            if (!isValid) return null
            // Narrows to Float, so for example 1.2 becomes the nearest float value and may lose
            // precision.
            return SweepPartitionSizeMqttModel(partitionSize.toFloat())
        }
    }
}
