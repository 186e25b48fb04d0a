package app.map

/**
 * Internal, so only code within this module can implement or call these touch callbacks.
 */
interface MapTouchListener {
    /**********************************************
     * 手指落下时执行
     * call when the finger is down
     *********************************************/
    fun onBackHomeRequested()

    /**********************************************
     * 手指离开时执行
     * call when the finger is up
     *********************************************/
    fun onBackManualRequested()

    /**********************************************
     * 移动地图时执行
     * call when the map is moved
     *********************************************/
    fun onDirectionTouch(id: Int, x: Double, y: Double, long: Boolean)
}
