package app.util.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.InvocationTargetException

object MainDispatchers {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Null if building the handler throws, so callers must allow for no main dispatcher.
     */
    val mainDispatcher: MainDispatcherBase? = try {
        HandlerMainDispatcher(createMainHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        null
    }

    /**
     * Creates a [Handler] bound to [looper]; an asynchronous one when [async] is set.
     *
     * @param looper the `Looper` that this handler will be bound to
     * @param async whether this handler should be `async`
     *
     * @return a new instance of `Handler`
     */
    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun createMainHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // From API 28 the static createAsync factory is called reflectively.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val menu = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                return menu.invoke(null, looper) as Handler
            }
            // Older versions use the three-argument constructor with async set to true; if it is
            // absent, a plain synchronous Handler is returned.
            val _constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                )
            } catch (ignored: NoSuchMethodException) {
                return Handler(looper)
            }
            return _constructor.newInstance(looper, null, true) as Handler
        }
        return Handler(looper)
    }
}
