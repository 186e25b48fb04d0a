/*
 * Row callbacks by position: preview or open a history item.
 */
package app.loadmap.history

interface HistoryItemListener {
    fun onItemPreview(position: Int)
    fun onItemOpen(position:Int)
}
