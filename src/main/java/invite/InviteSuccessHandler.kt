package invite

import app.activate.ActivateResult
import app.log.Logger

object InviteSuccessHandler : (ActivateResult) -> Unit {
    /**
     * The result is ignored; success is only logged.
     */
    override fun invoke(result: ActivateResult) {
        Logger.log("accept invitation success")
    }
}
