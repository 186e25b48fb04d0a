package app.devicemessage

/**
 * Callbacks here carry only a position and no view.
 */
interface PositionListener {
    fun onPositionSelected(position: Int)
    fun onPositionRemoved(position: Int)
}
