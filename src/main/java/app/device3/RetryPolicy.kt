package app.device3

/**
 * The state handler a DeviceController runs: ReconnectWatchdog while connected, RebootController
 * during a firmware update, VacuumConnectionManager during a voice update. Exactly one is active.
 */
interface RetryPolicy {
    fun start()
    fun cancel()
    fun reset()
}
