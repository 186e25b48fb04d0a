/*
 * Declares one callback, onTriggered, for implementers to supply.
 */
package app.robot

interface Listener {

    fun onTriggered()
}
