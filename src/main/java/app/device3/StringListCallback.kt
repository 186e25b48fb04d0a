/*
 * Callback that receives a whole list of strings in one call.
 */
package app.device3

interface StringListCallback {
    fun onStringsReceived(strings: List<String>)
}
