package app.map

/**
 * Tap on a row of the more-functions list.
 */
interface CellClickListener {
    fun onCellClick(item: ToolMenuItem)
}
