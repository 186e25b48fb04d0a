package partition

/**
 * Told when the robot reports its manual partition size or its smart partition state.
 */
interface PartitionListener {
    fun onPartitionSizeChanged(partitionSize: Float)

    fun onSmartPartitionChanged(enabled: Boolean)
}
