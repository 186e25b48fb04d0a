package app.map

/**
 * Which setting the room config widget shows.
 */
enum class PartitionAreaMode {
    FAN_MODE,
    MOP_MODE
}
