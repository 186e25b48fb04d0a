/*
 * Callbacks raised from message list rows: content and invitation rows pass their adapter
 * position, while title rows pass only their view type code.
 */
package app.message

interface MessageActionListener {
    fun onContentClicked(position: Int, viewType: Int)
    fun onInvitationClicked(position: Int)
    fun onDeleteClicked(position: Int, viewType: Int)
    fun onDeclineClicked(position: Int)
    fun onAcceptClicked(position: Int)
    fun onTitleClicked(viewType: Int)
    fun onAllReadClicked(viewType: Int)
    fun onAllCleared(viewType: Int)
}
