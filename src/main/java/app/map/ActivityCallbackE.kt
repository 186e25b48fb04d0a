package app.map

/**
 * Delegate of the SDP operation panel: back home, spot move, and steering-wheel moves.
 */
interface ActivityCallbackE {
    fun onBackHomeRequested()
    fun onSpotMoveRequested()
    fun steer(direction: Int, horizontal: Double, vertical: Double, enabled: Boolean)
}
