/*
 * Callbacks that receive the adapter position of a tapped invitation row: whole row, decline or
 * accept.
 */
package app.invitation

interface InvitationListener {
    fun onItemClick(position: Int)
    fun onDecline(position: Int)
    fun onAccept(position: Int)
}
