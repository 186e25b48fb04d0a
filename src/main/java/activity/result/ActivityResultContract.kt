/*
 * A contract builds an Intent from typed input and parses the returned code and Intent into typed
 * output; getSynchronousResult can answer without launching.
 */
package activity.result

import android.content.Context
import android.content.Intent

public abstract class ActivityResultContract<I : Any?, O : Any?> {

    public abstract fun createIntent(context: Context, input: I): Intent

    public open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null

    class SynchronousResult<T>(val value: T)

    public abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
