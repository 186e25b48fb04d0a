/*
 * Saved preset row data; a null name is shown as empty text.
 */
package app.loadmap.history

data class LoadMapPresetData(
    val mapId: String,
    val mapName: String?
)
