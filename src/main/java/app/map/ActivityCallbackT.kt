package app.map

/**
 * Delegate of the more-functions panel: one call per tool.
 */
interface ActivityCallbackT {
    fun onSpotClean()
    fun onRegionSweep()
    fun onSmartPartition()
    fun onManualControl()
    fun onVirtualWall()
    fun onForbidEdit()
    fun onDrawingSweep()
    fun onAutoExplore()
    fun onEdgeSweep()
}
