package app.cloud

import j5.o_2
import x7.j0_2

class VoidCompletion(private val emitter: o_2<Unit>): (j0_2) -> Unit {
    /**
     * The j0_2 result is ignored; reaching this point alone signals success with Unit.
     */
    override fun invoke(result: j0_2) {
        emitter.onSuccess(Unit)
    }
}
