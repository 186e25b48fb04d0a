/*
 * Host actions for a map id: open it or preview it.
 */
package app.loadmap.history

interface HistoryMapInteraction {
    fun openMap(mapId:String)
    fun showPreview(mapId:String)
}
