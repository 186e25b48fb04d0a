package app.map

/**
 * Internal to the module; neither callback takes arguments, so needed state is captured
 * beforehand.
 */
interface ConfirmCallback {
    /**********************************************
     * 确认时执行
     * called when touch the ok button
     *********************************************/
    fun onOkClick()

    /**********************************************
     * 取消时执行
     * called when touch the cancel button
     *********************************************/
    fun onCancelClick()
}
