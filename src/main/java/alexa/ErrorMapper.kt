package alexa

import errors.DeviceError

/**
 * Wraps [d9.j_2] exceptions in a [DeviceError]; other throwables map to null.
 */
object ErrorMapper {
    /**
     * Null means the throwable is not a device error; callers handle that case themselves.
     */
    fun toDeviceError(exception: Throwable): DeviceError? {
        return when (exception) {
            is d9.j_2 -> DeviceError(exception)
            else -> null
        }
    }
}
