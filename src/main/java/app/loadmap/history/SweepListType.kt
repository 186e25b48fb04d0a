/*
 * Tells a preset map list apart from a sweep history list.
 */
package app.loadmap.history

enum class SweepListType {
    PresetType,
    HistoryType
}
