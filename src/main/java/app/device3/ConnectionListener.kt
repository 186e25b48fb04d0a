/*
 * Callbacks for the stages of a connection: connecting, a request to send hello, and
 * disconnection.
 */
package app.device3

interface ConnectionListener {
  fun onConnecting()

  fun requestHello()

  fun onDisconnected()
}
