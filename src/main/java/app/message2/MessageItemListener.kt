/*
 * Receives row and delete clicks with the item position and the holder's mode.
 */
package app.message2

interface MessageItemListener {
    fun onItemClick(position: Int, mode: Int)
    fun onDeleteClick(position: Int, mode: Int)
}
