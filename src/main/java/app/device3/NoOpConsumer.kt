/*
 * Consumer that discards each activation result.
 */
package app.device3

import app.activation.ActivateResult

internal object NoOpConsumer : (ActivateResult) -> Unit {
  override fun invoke(t: ActivateResult) {
  }
}
