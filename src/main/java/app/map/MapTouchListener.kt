package app.map

/**
 * Internal, so only code within this module can implement or call these touch callbacks.
 */
internal interface MapTouchListener {
    /**********************************************
     * 手指落下时执行
     * call when the finger is down
     *********************************************/
    fun onTouchDown()

    /**********************************************
     * 手指离开时执行
     * call when the finger is up
     *********************************************/
    fun onTouchUp()

    /**********************************************
     * 移动地图时执行
     * call when the map is moved
     *********************************************/
    fun onTouch(id: Int, x: Double, y: Double, long: Boolean)
}
