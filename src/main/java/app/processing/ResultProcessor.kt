/*
 * A contract for handling a result, both as a suspend call and as a plain call.
 */
package app.processing

interface ResultProcessor {

  suspend fun process(result: Any)

  fun handle(result: Any)

}
