/*
 * Function object that ignores its Int argument and returns Result.empty().
 */
package app.device

import result.DefaultResult
import result.Result

object DefaultValueProvider : (Int) -> DefaultResult {
    override fun invoke(it: Int): DefaultResult {
        return Result.empty()
    }
}
