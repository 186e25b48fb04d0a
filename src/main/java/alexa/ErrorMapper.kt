package alexa

import app.error.ApiException
import retrofit2.HttpException

/**
 * Wraps [HttpException] exceptions in an [ApiException]; other throwables map to null.
 */
object ErrorMapper {
    // Many callers reach the mapper as ErrorMapper.instance.
    val instance: ErrorMapper get() = this

    /**
     * Null means the throwable is not a device error; callers handle that case themselves.
     */
    fun toDeviceError(exception: Throwable): ApiException? {
        return when (exception) {
            is HttpException -> ApiException(exception)
            is ApiException -> exception
            else -> null
        }
    }
}
