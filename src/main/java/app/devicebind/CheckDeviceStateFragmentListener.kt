package app.devicebind

/**
 * Host of CheckDeviceStateFragment: onNext when the robot's light flashes, onBack when it doesn't.
 */
interface CheckDeviceStateFragmentListener {
    fun onBack()
    fun onNext()
}
