/*
 * Maps Unit to a Completable that completes at once without doing any work.
 */
package app.device3

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource

internal object EmptyDeviceProvider : (Unit) -> CompletableSource {
  override fun invoke(t: Unit): CompletableSource = Completable.complete()
}
