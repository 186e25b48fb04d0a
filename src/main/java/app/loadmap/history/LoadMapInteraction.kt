/*
 * Host-implemented callbacks for choosing a map or opening its options.
 */
package app.loadmap.history

interface LoadMapInteraction {
    fun onMapSelected(mapId: String)
    fun onMoreOptions(mapId: String)
}
