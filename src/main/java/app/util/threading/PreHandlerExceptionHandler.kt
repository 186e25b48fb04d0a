/*
 * Coroutine exception handler that, on API 26 and 27 only, forwards an exception to the thread
 * pre-handler found by reflection, and otherwise does nothing.
 */
package app.util.threading

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * An uncaught exception handler that delegates to the pre-handler (if available)
 */
class PreHandlerExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
    /**
     * Starts as this, which marks the lookup as not yet done. Afterwards it holds the found Method
     * or null, so the reflection runs once and a failed lookup is cached as well.
     */
    @Volatile
    private var _preHandler: Any? = this

    /**
     * Only used on API 26, 27
     */
    private fun findPreHandler(): Method? {
        val s = _preHandler
        if (s !== this) return s as Method?
        var method: Method? = null
        try {
            val mtd = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            // Only a public static method is kept, since it is invoked with a null receiver.
            if (Modifier.isPublic(mtd.modifiers) && Modifier.isStatic(mtd.modifiers)) {
                method = mtd
            }
        } catch (ignore: Throwable) {
        }

        _preHandler = method
        return method
    }

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            // The as? cast yields null when no handler comes back, and the exception is then
            // dropped.
            val handler = findPreHandler()?.invoke(null) as? Thread.UncaughtExceptionHandler
            handler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
