/*
 * Row kinds for the message list, each carrying the integer code RecyclerView uses as its view
 * type.
 */
package app.message

enum class MessageViewType(val code: Int) {
    DEVICE_MESSAGE_TITLE(5),
    NOTIFICATION_MESSAGE_TITLE(6),
    INVITATION_MESSAGE_TITLE(7),
    DEVICE_CONTENT(2),
    NOTIFICATION_CONTENT(3),
    INVITATION_CONTENT(4),
    EMPTY(1)
}
